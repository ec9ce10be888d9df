/*
 * Lists the two tessellation domain origins: upper left with code 0 and lower left with code 1.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Origin of the tessellation domain space.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkTessellationDomainOrigin(val value: Int) {
  VK_TESSELLATION_DOMAIN_ORIGIN_UPPER_LEFT(0),
  VK_TESSELLATION_DOMAIN_ORIGIN_LOWER_LEFT(1)
}
