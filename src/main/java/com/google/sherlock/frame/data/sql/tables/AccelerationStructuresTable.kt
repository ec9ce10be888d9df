/*
 * Exposed schema for accelerationStructures, one row per structureId. Unlike the NV table, it
 * records a backing buffer with offset and size and a device address, and both device and buffer
 * may be null.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object AccelerationStructuresTable : Table("accelerationStructures") {
    val structureId = integer("structureId")
    val structureHandle = long("structureHandle")
    val device = reference("device", DevicesTable.deviceId).nullable()
    val flags = integer("flags")
    /**
     * The OptIn here scopes the UnsupportedVulkanExtension opt-in to this column only.
     */
    @OptIn(UnsupportedVulkanExtension::class)
    val type = reference("type", VkAccelerationStructureTypeKHRTable.value)
    val buffer = reference("buffer", BuffersTable.bufferId).nullable()
    val offset = long("offset")
    val size = long("size")
    val deviceAddress = long("deviceAddress")
    val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
    /**
     * A null value means no destroy event has been recorded for this structure.
     */
    val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(structureId)
}
