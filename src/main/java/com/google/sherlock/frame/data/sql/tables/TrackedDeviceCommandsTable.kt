/*
 * Exposed table definition for tracked device commands: each row ties an API event to a device
 * and, optionally, to a frame.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object TrackedDeviceCommandsTable: Table("trackedDeviceCommands") {
    val id = integer("id")
    val deviceId = reference("deviceId", DevicesTable.deviceId)
    /**
     * This column references FramesTable.frameIndex rather than an id column, and null means no
     * frame is linked.
     */
    val frameId = reference("frameId", FramesTable.frameIndex).nullable()
    val apiEventId = reference("apiEventId", ApiEventsTable.apiEventId)

    override val primaryKey = PrimaryKey(id)
}
