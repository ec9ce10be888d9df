/*
 * Exposed table in which each row pairs a dynamic render pass instance with one rendering
 * attachment at a given attachmentIndex.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DynamicColorAttachmentsTable : Table("dynamicColorAttachments") {
    val dynamicRenderPassInstance =
        reference("dynamicRenderPassInstance", DynamicRenderPassInstancesTable.instanceId)

    val attachmentIndex = integer("attachmentIndex")

    val renderingAttachment =
        reference("renderingAttachment", RenderingAttachmentsTable.attachmentId)
}
