/*
 * Describes a Vulkan image view: the Image it is created on, its format, its per-channel swizzles
 * and its subresource range.
 */
package com.google.sherlock.frame.resources

import com.google.sherlock.frame.vulkan.enums.VkFormat

data class ImageView(
  val handle: Long, // VkImageView
  val image: Image,
  val viewType: Int, // VkImageViewType
  val format: VkFormat,
  val components: ComponentMapping,
  val subresourceRange: SubresourceRange
)
