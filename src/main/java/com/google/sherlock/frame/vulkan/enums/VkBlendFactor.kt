/*
 * Lists the blend factors with their integer codes, declared in ascending value order; findByValue
 * turns a raw code back into entries.
 */
package com.google.sherlock.frame.vulkan.enums

/**
 * Source and destination blend factors.
 * Entries carry the Vulkan names and values; enum table rows map to entries by name.
 */
enum class VkBlendFactor(val value: Int) {
  VK_BLEND_FACTOR_ZERO(0),
  VK_BLEND_FACTOR_ONE(1),
  VK_BLEND_FACTOR_SRC_COLOR(2),
  VK_BLEND_FACTOR_ONE_MINUS_SRC_COLOR(3),
  VK_BLEND_FACTOR_DST_COLOR(4),
  VK_BLEND_FACTOR_ONE_MINUS_DST_COLOR(5),
  VK_BLEND_FACTOR_SRC_ALPHA(6),
  VK_BLEND_FACTOR_ONE_MINUS_SRC_ALPHA(7),
  VK_BLEND_FACTOR_DST_ALPHA(8),
  VK_BLEND_FACTOR_ONE_MINUS_DST_ALPHA(9),
  VK_BLEND_FACTOR_CONSTANT_COLOR(10),
  VK_BLEND_FACTOR_ONE_MINUS_CONSTANT_COLOR(11),
  VK_BLEND_FACTOR_CONSTANT_ALPHA(12),
  VK_BLEND_FACTOR_ONE_MINUS_CONSTANT_ALPHA(13),
  VK_BLEND_FACTOR_SRC_ALPHA_SATURATE(14),
  VK_BLEND_FACTOR_SRC1_COLOR(15),
  VK_BLEND_FACTOR_ONE_MINUS_SRC1_COLOR(16),
  VK_BLEND_FACTOR_SRC1_ALPHA(17),
  VK_BLEND_FACTOR_ONE_MINUS_SRC1_ALPHA(18);

  /**
   * findByValue scans every entry and returns a list. Since the values here are unique, the list
   * holds at most one entry: 7 gives [VK_BLEND_FACTOR_ONE_MINUS_SRC_ALPHA] and 19 gives an empty
   * list.
   */
  companion object {
    /** All entries with this value, in declaration order; empty when none has it. */
    fun findByValue(value: Int) = entries.filter { it.value == value }
  }
}
