/*
 * Lists image aspect bits, each a distinct single bit from 0x1 to 0x40, plus NONE as zero.
 * Combining COLOR and DEPTH, for example, gives 0x3.
 */
package com.google.sherlock.frame.vulkan.flags

/**
 * Image aspects (core ones).
 * Entries carry the Vulkan names and bit values.
 */
enum class VkImageAspectFlagBits(override val value: Int) : Flag {
  VK_IMAGE_ASPECT_NONE(0x00000000),
  VK_IMAGE_ASPECT_COLOR_BIT(0x00000001),
  VK_IMAGE_ASPECT_DEPTH_BIT(0x00000002),
  VK_IMAGE_ASPECT_STENCIL_BIT(0x00000004),
  VK_IMAGE_ASPECT_METADATA_BIT(0x00000008),
  VK_IMAGE_ASPECT_PLANE_0_BIT(0x00000010),
  VK_IMAGE_ASPECT_PLANE_1_BIT(0x00000020),
  VK_IMAGE_ASPECT_PLANE_2_BIT(0x00000040)
}
