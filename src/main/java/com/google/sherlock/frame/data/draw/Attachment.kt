/*
 * Describes one render-pass attachment in the shape of Vulkan's VkAttachmentDescription: format,
 * sample count, separate load and store operations for color-or-depth and for stencil, and the
 * image layouts before and after the pass.
 */
package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.vulkan.enums.VkAttachmentLoadOp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentStoreOp
import com.google.sherlock.frame.vulkan.enums.VkFormat
import com.google.sherlock.frame.vulkan.enums.VkImageLayout
import com.google.sherlock.frame.vulkan.flags.Flag
import com.google.sherlock.frame.vulkan.flags.Flags
import com.google.sherlock.frame.vulkan.flags.VkSampleCountFlagBits

/**
 * As a data class, equality and hashing compare all nine fields.
 */
data class Attachment(
  val flags: Flags<Flag>,
  val format: VkFormat,
  val samples: VkSampleCountFlagBits,
  val loadOp: VkAttachmentLoadOp,
  val storeOp: VkAttachmentStoreOp,
  val stencilLoadOp: VkAttachmentLoadOp,
  val stencilStoreOp: VkAttachmentStoreOp,
  val initialLayout: VkImageLayout,
  val finalLayout: VkImageLayout
)
