/*
 * Lists the two sampler mipmap modes: nearest with code 0 and linear with code 1.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Sampler mipmap modes.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkSamplerMipmapMode(val value: Int) {
  VK_SAMPLER_MIPMAP_MODE_NEAREST(0),
  VK_SAMPLER_MIPMAP_MODE_LINEAR(1)
}
