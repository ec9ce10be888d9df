/*
 * A render pass identified by its handle, with its attachment list.
 */
package com.google.sherlock.frame.data.renderpass

data class RenderPassSummary(
    val handle: Long,
    val attachments: List<AttachmentSummary>
)
