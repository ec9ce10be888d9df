/*
 * Maps acceleration structure build records through Exposed, linking each build to the API event
 * that issued it and, where known, to a device, frame, deferred operation or command buffer
 * recording.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object AccelerationStructureBuildsTable : Table("accelerationStructureBuilds") {
    val id = integer("id")
    val deviceId = reference("deviceId", DevicesTable.deviceId).nullable()
    val frameId = reference("frameId", FramesTable.frameIndex).nullable()
    val deferredOperationId = reference("deferredOperationId", DeferredOperationsTable.operationId).nullable()
    val commandBufferRecordingId = reference("commandBufferRecordingId", CommandBufferRecordingsTable.id).nullable()
    /**
     * This is the only link that is not nullable, so every row must name an API event.
     */
    val apiEventId = reference("apiEventId", ApiEventsTable.apiEventId)

    override val primaryKey: PrimaryKey = PrimaryKey(id)
}
