/*
 * Lists image view component swizzles with codes 0 to 6: identity, the constants zero and one,
 * then the channels R, G, B and A.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Component swizzles of an image view.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkComponentSwizzle(val value: Int) {
  VK_COMPONENT_SWIZZLE_IDENTITY(0),
  VK_COMPONENT_SWIZZLE_ZERO(1),
  VK_COMPONENT_SWIZZLE_ONE(2),
  VK_COMPONENT_SWIZZLE_R(3),
  VK_COMPONENT_SWIZZLE_G(4),
  VK_COMPONENT_SWIZZLE_B(5),
  VK_COMPONENT_SWIZZLE_A(6)
}
