/*
 * Maps acceleration structure copy records through Exposed; each row names its API event and copy
 * mode, and may name a device, frame, deferred operation or command buffer recording.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object AccelerationStructureCopiesTable : Table("accelerationStructureCopies") {
    val id = integer("id")
    val deviceId = reference("deviceId", DevicesTable.deviceId).nullable()
    val frameId = reference("frameId", FramesTable.frameIndex).nullable()
    val deferredOperationId = reference("deferredOperationId", DeferredOperationsTable.operationId).nullable()
    val commandBufferRecordingId = reference("commandBufferRecordingId", CommandBufferRecordingsTable.id).nullable()
    /**
     * Source and destination can appear as structure references or as raw addresses below; all
     * four columns are nullable and nothing in this mapping ties one pair to the other.
     */
    val srcAccelerationStructureId = reference("srcAccelerationStructureId", AccelerationStructuresTable.structureId).nullable()
    val dstAccelerationStructureId = reference("dstAccelerationStructureId", AccelerationStructuresTable.structureId).nullable()
    val srcAddress = long("srcAddress").nullable()
    val dstAddress = long("dstAddress").nullable()
    /**
     * Opts in to the UnsupportedVulkanExtension marker so the mode lookup table can be referenced.
     */
    @OptIn(UnsupportedVulkanExtension::class)
    val mode = reference("mode", VkCopyAccelerationStructureModeKHRTable.value)
    val apiEventId = reference("apiEventId", ApiEventsTable.apiEventId)

    override val primaryKey: PrimaryKey = PrimaryKey(id)
}
