/*
 * Lists the eight stencil operations with codes 0 to 7, so each entry's ordinal matches its code,
 * from KEEP through the wrapping decrement.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Stencil operations, declared in value order.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkStencilOp(val value: Int) {
  VK_STENCIL_OP_KEEP(0),
  VK_STENCIL_OP_ZERO(1),
  VK_STENCIL_OP_REPLACE(2),
  VK_STENCIL_OP_INCREMENT_AND_CLAMP(3),
  VK_STENCIL_OP_DECREMENT_AND_CLAMP(4),
  VK_STENCIL_OP_INVERT(5),
  VK_STENCIL_OP_INCREMENT_AND_WRAP(6),
  VK_STENCIL_OP_DECREMENT_AND_WRAP(7)
}
