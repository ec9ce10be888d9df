/*
 * Lists color component bits, one distinct bit each for R, G, B and A, so writing all four gives
 * the mask 0xF.
 */
package com.google.sherlock.frame.vulkan.flags

/**
 * Color components written to an attachment.
 * Entries carry the Vulkan names and bit values.
 */
enum class VkColorComponentFlagBits(override val value: Int) : Flag {
  VK_COLOR_COMPONENT_R_BIT(0x00000001),
  VK_COLOR_COMPONENT_G_BIT(0x00000002),
  VK_COLOR_COMPONENT_B_BIT(0x00000004),
  VK_COLOR_COMPONENT_A_BIT(0x00000008)
}
