/*
 * Exposed table definition for tracked command-buffer commands: each row, keyed by an integer id,
 * links an API event to its command buffer recording and, when present, to a render pass, subpass
 * or dynamic render pass recording.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object TrackedCmdCommandsTable: Table("trackedCmdCommands") {
    val id = integer("id")
    val apiEventId = reference("apiEventId", ApiEventsTable.apiEventId)
    val commandBufferRecordingId = reference("commandBufferRecordingId", CommandBufferRecordingsTable.id)
    /**
     * These three references are nullable, so a row may carry any, all or none of them; only
     * apiEventId and commandBufferRecordingId are required.
     */
    val renderPassRecordingId = reference("renderPassRecordingId", RenderPassRecordingsTable.id).nullable()
    val renderSubpassRecordingId = reference("renderSubpassRecordingId", RenderSubpassRecordingsTable.id).nullable()
    val dynamicRenderPassRecordingId = reference("dynamicRenderPassRecordingId", DynamicRenderPassRecordingsTable.id).nullable()

    override val primaryKey = PrimaryKey(id)
}
