/*
 * Holds a two-dimensional size as integer width and height, with no range checks.
 */
package com.google.sherlock.frame.vulkan.types

data class VkExtent2D(
  val width: Int,
  val height: Int
)
