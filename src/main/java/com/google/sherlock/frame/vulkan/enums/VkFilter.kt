/*
 * Lists sampler filters, pairing each readable name with its integer code in value.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Sampler filters.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkFilter(val value: Int) {
  VK_FILTER_NEAREST(0),
  VK_FILTER_LINEAR(1),
  VK_FILTER_CUBIC_EXT(1000015000)
}
