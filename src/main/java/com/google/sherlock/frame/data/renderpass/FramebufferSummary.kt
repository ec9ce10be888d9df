/*
 * Holds a framebuffer's handle, size, layers and attachments; RenderPassSummary requires matching
 * attachment counts.
 */
package com.google.sherlock.frame.data.renderpass

data class FramebufferSummary(
    val handle: Long,
    val width: Int,
    val height: Int,
    val layers: Int,
    val attachments: List<Attachment>,
) {
    /**
     * Pairs an image view handle with an image handle.
     */
    data class Attachment(val imageViewHandle: Long, val imageHandle: Long)
}
