/*
 * Records a Vulkan image handle together with its width, height and depth extents.
 */
package com.google.sherlock.frame.resources

data class Image(
  val handle: Long, // VkImage
  val width: Int,
  val height: Int,
  val depth: Int
)
