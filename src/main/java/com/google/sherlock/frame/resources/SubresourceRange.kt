package com.google.sherlock.frame.resources

/**
 * Ranges are base plus count: baseMipLevel 2, levelCount 3 covers levels 2–4.
 */
data class SubresourceRange(
  val aspectMask: Int, // VkImageAspectFlags (e.g., Color, Depth, Stencil)
  val baseMipLevel: Int,
  val levelCount: Int,
  val baseArrayLayer: Int,
  val layerCount: Int
)
