/*
 * Declares the Exposed schema for dynamicRenderPassRecordings, keyed by id, whose rows point to a
 * command buffer recording, optional depth and stencil rendering attachments, and the API events
 * that begin and end each pass.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

// A rendering pass where dynamic rendering is used (vkCmdBeginRendering/vkCmdEndRendering or
// equivalent GL functions).
object DynamicRenderPassRecordingsTable : Table("dynamicRenderPassRecordings") {
    val id = integer("id")
    val idx = integer("idx")
    val commandBufferRecordingId =
        reference("commandBufferRecordingId", CommandBufferRecordingsTable.id)
            .nullable()
    val flags = integer("flags").nullable()
    /**
     * renderX, renderY, renderWidth and renderHeight together give the render area as an offset
     * plus a size.
     */
    val renderX = integer("renderX")
    val renderY = integer("renderY")
    val renderWidth = integer("renderWidth")
    val renderHeight = integer("renderHeight")
    val layerCount = integer("layerCount")
    val viewMask = integer("viewMask")
    val depthRenderingAttachmentId =
        reference("depthRenderingAttachmentId", RenderingAttachmentsTable.attachmentId)
            .nullable()
    val stencilRenderingAttachmentId =
        reference("stencilRenderingAttachmentId", RenderingAttachmentsTable.attachmentId)
            .nullable()
    val beginApiEventId = reference("beginApiEventId", ApiEventsTable.apiEventId)
    /**
     * Unlike beginApiEventId, this column may be null, so a pass can be stored without an end
     * event.
     */
    val endApiEventId = reference("endApiEventId", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(id)
}
