/*
 * Exposed schema for render pass recordings, keyed by id, linking each one to its render pass,
 * command buffer recording, framebuffer and the API events around it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderPassRecordingsTable : Table("renderPassRecordings") {
    val id = integer("id")
    val idx = integer("idx")

    val renderPassId = reference("renderPassId", RenderPassesTable.passId).nullable()
    val commandBufferRecordingId = reference("commandBufferRecordingId", CommandBufferRecordingsTable.id).nullable()
    val framebufferId = reference("framebufferId", FramebuffersTable.framebufferId).nullable()
    val renderX = integer("renderX")
    val renderY = integer("renderY")
    val renderWidth = integer("renderWidth")
    val renderHeight = integer("renderHeight")

    /**
     * Only the begin event is required, while the end event column accepts null.
     */
    val beginApiEventId = reference("beginApiEventId", ApiEventsTable.apiEventId)
    val endApiEventId = reference("endApiEventId", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(id)
}
