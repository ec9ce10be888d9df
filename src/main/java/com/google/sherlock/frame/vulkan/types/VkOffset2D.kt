/*
 * Holds a two-dimensional position as integer x and y, with no range checks.
 */
package com.google.sherlock.frame.vulkan.types

data class VkOffset2D(
  val x: Int,
  val y: Int
)
