/*
 * Exposed table of optical flow sessions, recording the device, image size, the three formats in
 * use, grid sizes, performance level, flags, and the API events that created and destroyed each
 * session.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object OpticalFlowSessionsTable : Table("opticalFlowSessions") {
    val id = integer("id")
    val handle = long("handle")

    val deviceId = reference("deviceId", DevicesTable.deviceId).nullable()

    val width = integer("width")
    val height = integer("height")

    /**
     * All three format columns reference the same VkFormatTable value column.
     */
    val imageFormat = reference("imageFormat", VkFormatTable.value)
    val flowVectorFormat = reference("flowVectorFormat", VkFormatTable.value)
    val costFormat = reference("costFormat", VkFormatTable.value)

    val outputGridSize = integer("outputGridSize")
    val hintGridSize = integer("hintGridSize")
    val performanceLevel = integer("performanceLevel")
    val flags = integer("flags")

    val createApiEventId = reference("createApiEventId", ApiEventsTable.apiEventId)
    /**
     * Null when no destroy event is stored for the session.
     */
    val destroyApiEventId = reference("destroyApiEventId", ApiEventsTable.apiEventId).nullable()

    override val primaryKey: PrimaryKey = PrimaryKey(id)
}
