/*
 * Lists sample counts as single bits whose value equals the sample count, so
 * VK_SAMPLE_COUNT_16_BIT is 0x10, which is sixteen.
 */
package com.google.sherlock.frame.vulkan.flags

/**
 * Sample counts per pixel.
 * Entries carry the Vulkan names and bit values.
 */
enum class VkSampleCountFlagBits(override val value: Int) : Flag {
  VK_SAMPLE_COUNT_1_BIT(0x00000001),
  VK_SAMPLE_COUNT_2_BIT(0x00000002),
  VK_SAMPLE_COUNT_4_BIT(0x00000004),
  VK_SAMPLE_COUNT_8_BIT(0x00000008),
  VK_SAMPLE_COUNT_16_BIT(0x00000010),
  VK_SAMPLE_COUNT_32_BIT(0x00000020),
  VK_SAMPLE_COUNT_64_BIT(0x00000040)
}
