/*
 * Lists sampler address modes with codes 0 to 4, declared in value order so each entry's ordinal
 * matches its value.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Sampler addressing modes.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkSamplerAddressMode(val value: Int) {
  VK_SAMPLER_ADDRESS_MODE_REPEAT(0),
  VK_SAMPLER_ADDRESS_MODE_MIRRORED_REPEAT(1),
  VK_SAMPLER_ADDRESS_MODE_CLAMP_TO_EDGE(2),
  VK_SAMPLER_ADDRESS_MODE_CLAMP_TO_BORDER(3),
  VK_SAMPLER_ADDRESS_MODE_MIRROR_CLAMP_TO_EDGE(4)
}
