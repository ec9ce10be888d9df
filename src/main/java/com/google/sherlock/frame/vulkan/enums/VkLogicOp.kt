/*
 * Lists the sixteen framebuffer logical operations with codes 0 to 15, from CLEAR to SET. They are
 * declared in value order, so each entry's ordinal equals its value.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Framebuffer logical operations.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkLogicOp(val value: Int) {
  VK_LOGIC_OP_CLEAR(0),
  VK_LOGIC_OP_AND(1),
  VK_LOGIC_OP_AND_REVERSE(2),
  VK_LOGIC_OP_COPY(3),
  VK_LOGIC_OP_AND_INVERTED(4),
  VK_LOGIC_OP_NO_OP(5),
  VK_LOGIC_OP_XOR(6),
  VK_LOGIC_OP_OR(7),
  VK_LOGIC_OP_NOR(8),
  VK_LOGIC_OP_EQUIVALENT(9),
  VK_LOGIC_OP_INVERT(10),
  VK_LOGIC_OP_OR_REVERSE(11),
  VK_LOGIC_OP_COPY_INVERTED(12),
  VK_LOGIC_OP_OR_INVERTED(13),
  VK_LOGIC_OP_NAND(14),
  VK_LOGIC_OP_SET(15)
}
