/*
 * Groups four VkComponentSwizzle values, one each for the red, green, blue and alpha channels of
 * an ImageView.
 */
package com.google.sherlock.frame.resources

import com.google.sherlock.frame.vulkan.enums.VkComponentSwizzle

data class ComponentMapping(
  val r: VkComponentSwizzle,
  val g: VkComponentSwizzle,
  val b: VkComponentSwizzle,
  val a: VkComponentSwizzle,
)
