package com.google.sherlock.frame.vulkan.types

import com.google.sherlock.frame.vulkan.flags.Flags
import com.google.sherlock.frame.vulkan.flags.VkImageAspectFlagBits

/**
 * The VkImageSubresourceRange structure is used to identify a set of mipmap
 * levels and array layers in an image.
 */
data class VkImageSubresourceRange(
  /**
   * Specifies which image aspect(s) are included in the view.
   */
  val aspectMask: Flags<VkImageAspectFlagBits>,
  /**
   * Specifies the first mipmap level accessible to the view.
   */
  val baseMipLevel: Int,
  /**
   * Specifies the number of mipmap levels (starting from
   * [baseMipLevel](VkImageSubresourceRange.baseMipLevel)) accessible to the
   * view.
   */
  val levelCount: Int,
  /**
   * Specifies the first array layer accessible to the view.
   */
  val baseArrayLayer: Int,
  /**
   * Specifies the number of array layers
   * (starting from [baseArrayLayer](VkImageSubresourceRange.baseArrayLayer))
   * accessible to the view.
   */
  val layerCount: Int
)
