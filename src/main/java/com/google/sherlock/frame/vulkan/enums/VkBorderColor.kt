/*
 * Lists sampler border colors with their integer codes. The float and int forms alternate, so even
 * codes are float variants and odd codes are int variants.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Sampler border colors.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkBorderColor(val value: Int) {
  VK_BORDER_COLOR_FLOAT_TRANSPARENT_BLACK(0),
  VK_BORDER_COLOR_INT_TRANSPARENT_BLACK(1),
  VK_BORDER_COLOR_FLOAT_OPAQUE_BLACK(2),
  VK_BORDER_COLOR_INT_OPAQUE_BLACK(3),
  VK_BORDER_COLOR_FLOAT_OPAQUE_WHITE(4),
  VK_BORDER_COLOR_INT_OPAQUE_WHITE(5)
}
