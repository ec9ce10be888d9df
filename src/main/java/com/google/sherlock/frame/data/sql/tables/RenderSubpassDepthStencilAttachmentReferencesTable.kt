/*
 * Exposed schema for a subpass's depth-stencil attachment reference; the primary key has no idx,
 * so each render pass subpass holds at most one row.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderSubpassDepthStencilAttachmentReferencesTable : Table("renderSubpassDepthStencilAttachmentReferences") {
    val renderPassId = integer("renderPassId")
    val subpassIndex = integer("subpassIndex")

    val attachmentIndex = integer("attachmentIndex").nullable()
    val layout = reference("layout", VkImageLayoutTable.value)

    override val primaryKey = PrimaryKey(renderPassId, subpassIndex)
}
