/*
 * Defines an Exposed table describing render pass attachments, each row carrying a renderPass and
 * an attachmentIndex, with format, samples, ops and layouts as lookup-table references.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderPassAttachmentsTable : Table("renderPassAttachments") {
    /**
     * A plain integer rather than a reference, so the schema declares no foreign key to a render
     * pass.
     */
    val renderPass = integer("renderPass")
    val attachmentIndex = integer("attachmentIndex")
    val flags = integer("flags")
    val format = reference("format", VkFormatTable.value)
    val samples = reference("samples", VkSampleCountFlagBitsTable.value)
    val loadOp = reference("loadOp", VkAttachmentLoadOpTable.value)
    val storeOp = reference("storeOp", VkAttachmentStoreOpTable.value)
    /**
     * The stencil ops reference the same lookup tables as loadOp and storeOp.
     */
    val stencilLoadOp = reference("stencilLoadOp", VkAttachmentLoadOpTable.value)
    val stencilStoreOp = reference("stencilStoreOp", VkAttachmentStoreOpTable.value)
    val initialLayout = reference("initialLayout", VkImageLayoutTable.value)
    val finalLayout = reference("finalLayout", VkImageLayoutTable.value)
}
