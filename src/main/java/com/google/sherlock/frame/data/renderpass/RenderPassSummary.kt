package com.google.sherlock.frame.data.renderpass

import com.google.sherlock.frame.vulkan.enums.VkAttachmentLoadOp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentStoreOp
import com.google.sherlock.frame.vulkan.enums.VkFormat
import com.google.sherlock.frame.vulkan.flags.VkSampleCountFlagBits

/**
 * Represents a single RenderPass.
 *
 * @property vkQueueSubmit - This the vkQueueSubmit index value that is used
 *   to associate the render pass with the vkQueueSubmit at index.
 * @property batchIndex - The index refers to the index of the batch that was
 *   submitted during the vkQueueSubmit for the associated renderpass.
 * @property bufferIndex - The index refers to the index into a batch's array of
 *   VkCommandBuffers.
 * @property vkCmdBeginRenderPass - This the VkCmd index value that is used to
 *   associate the render pass with the VkCmd at index.
 * @property handle - The VkRenderPass handle of this render pass.
 * @property drawCount - The total number of draw commands for this render pass.
 * @property framebuffer - The last bound framebuffer.
 * @property attachments - The render pass' configuration information; must have
 *   as many entries as the framebuffer's attachments.
 */
data class RenderPassSummary(
    val vkQueueSubmit: Int,
    val batchIndex: Int,
    val bufferIndex: Int,
    val vkCmdBeginRenderPass: Int,
    val handle: Long,
    val drawCount: Int,
    val framebuffer: FramebufferSummary,
    val attachments: List<Attachment>,
) {
    init {
        // require throws IllegalArgumentException when the counts differ. For example, a
        // framebuffer with 2 attachments and 3 attachment descriptions is rejected, so no summary
        // holds mismatched lists.
        require(framebuffer.attachments.size == attachments.size)
    }

    /**
     * As in Vulkan, loadOp and storeOp cover colour and depth contents, while the stencil ops
     * apply only to the stencil aspect of the same attachment.
     */
    data class Attachment(
        val format: VkFormat,
        val samples: VkSampleCountFlagBits,
        val loadOp: VkAttachmentLoadOp,
        val storeOp: VkAttachmentStoreOp,
        val stencilLoadOp: VkAttachmentLoadOp,
        val stencilStoreOp: VkAttachmentStoreOp,
    )
}
