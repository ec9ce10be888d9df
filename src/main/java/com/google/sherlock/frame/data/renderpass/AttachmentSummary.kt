/*
 * Pairs one image view with the load and store operations a render pass applies to it as an
 * attachment.
 */
package com.google.sherlock.frame.data.renderpass

import com.google.sherlock.frame.resources.ImageView
import com.google.sherlock.frame.vulkan.enums.VkAttachmentLoadOp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentStoreOp

data class AttachmentSummary(
    val loadOp: VkAttachmentLoadOp,
    val imageView: ImageView,
    val storeOp: VkAttachmentStoreOp
)
