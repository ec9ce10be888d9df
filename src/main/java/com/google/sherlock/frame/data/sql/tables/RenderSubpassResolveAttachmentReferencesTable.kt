/*
 * Exposed table holding each subpass's resolve attachment references in order, each with an
 * optional attachment index and a required image layout.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderSubpassResolveAttachmentReferencesTable :
  Table(name = "renderSubpassResolveAttachmentReferences") {

    val renderPassId = integer("renderPassId")

    val subpassIndex = integer("subpassIndex")

    val idx = integer("idx")

    val attachmentIndex = integer("attachmentIndex").nullable()

    val layout = reference("layout", VkImageLayoutTable.value)

    /**
     * The key uses the position idx, not attachmentIndex, so several rows with a null attachment
     * index can coexist in one subpass.
     */
    override val primaryKey: PrimaryKey = PrimaryKey(renderPassId, subpassIndex, idx)

}
