/*
 * Lists comparison operators with codes 0 to 7, from NEVER to ALWAYS; value holds the numeric code
 * and the entry name the readable one.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Comparison operators for depth, stencil and samplers.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkCompareOp(val value: Int) {
  VK_COMPARE_OP_NEVER(0),
  VK_COMPARE_OP_LESS(1),
  VK_COMPARE_OP_EQUAL(2),
  VK_COMPARE_OP_LESS_OR_EQUAL(3),
  VK_COMPARE_OP_GREATER(4),
  VK_COMPARE_OP_NOT_EQUAL(5),
  VK_COMPARE_OP_GREATER_OR_EQUAL(6),
  VK_COMPARE_OP_ALWAYS(7)
}
