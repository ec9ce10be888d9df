/*
 * Lists the core blend operations with codes 0 to 4. findByValue maps a raw code back, so 3 gives
 * [VK_BLEND_OP_MIN] and any other code outside 0 to 4 gives an empty list.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Blend operations (the core ones).
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkBlendOp(val value: Int) {
  VK_BLEND_OP_ADD(0),
  VK_BLEND_OP_SUBTRACT(1),
  VK_BLEND_OP_REVERSE_SUBTRACT(2),
  VK_BLEND_OP_MIN(3),
  VK_BLEND_OP_MAX(4);

  companion object {
    /** All entries with this value, in declaration order; empty when none has it. */
    fun findByValue(value: Int) = entries.filter { it.value == value }
  }
}
