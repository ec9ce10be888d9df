/*
 * Lists cull modes as flag bits: NONE is zero, and FRONT_AND_BACK equals FRONT_BIT and BACK_BIT
 * combined.
 */
package com.google.sherlock.frame.vulkan.flags

/**
 * Triangle culling modes.
 * Entries carry the Vulkan names and bit values.
 */
enum class VkCullModeFlagBits(override val value: Int) : Flag {
  VK_CULL_MODE_NONE(0x00000000),
  VK_CULL_MODE_FRONT_BIT(0x00000001),
  VK_CULL_MODE_BACK_BIT(0x00000002),
  VK_CULL_MODE_FRONT_AND_BACK(0x00000003)
}
