package com.google.sherlock.frame.vulkan.types

/**
 * An all-zero color means no color; any single nonzero channel, alpha included, counts.
 */
val VkDebugUtilsLabelEXT.hasColor: Boolean
  get() = color.any { it != 0f }
