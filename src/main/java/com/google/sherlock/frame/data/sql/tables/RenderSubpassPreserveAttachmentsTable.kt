/*
 * Exposed table mapping each render pass subpass to the attachment indices it preserves, with one
 * row per attachment.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderSubpassPreserveAttachmentsTable :
  Table(name = "renderSubpassPreserveAttachments") {

    val renderPassId = integer("renderPassId")

    val subpassIndex = integer("subpassIndex")

    val attachmentIndex = integer("attachmentIndex")

    /**
     * The three-column key stops the same attachment from being listed twice for one subpass.
     */
    override val primaryKey: PrimaryKey = PrimaryKey(renderPassId, subpassIndex, attachmentIndex)

}
