/*
 * Exposed schema for a subpass's input attachment references; render pass, subpass and idx form
 * the composite key, so one subpass may list several.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderSubpassInputAttachmentReferencesTable : Table("renderSubpassInputAttachmentReferences") {
    val renderPassId = integer("renderPassId")
    val subpassIndex = integer("subpassIndex")
    val idx = integer("idx")

    val attachmentIndex = integer("attachmentIndex").nullable()
    val layout = reference("layout", VkImageLayoutTable.value)

    override val primaryKey = PrimaryKey(renderPassId, subpassIndex, idx)
}
