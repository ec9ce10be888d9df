/*
 * Exposed schema for accelerationStructuresNv, one row per structureId. Each row holds a handle,
 * flags, a type, compacted size and instance count, plus the API events that created and destroyed
 * the structure.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object AccelerationStructuresNvTable : Table("accelerationStructuresNv") {
    val structureId = integer("structureId")
    val structureHandle = long("structureHandle")
    val device = reference("device", DevicesTable.deviceId).nullable()
    val flags = integer("flags")
    /**
     * Putting OptIn on this property keeps the UnsupportedVulkanExtension opt-in scoped to this
     * one column rather than the whole table.
     */
    @OptIn(UnsupportedVulkanExtension::class)
    val type = reference("type", VkAccelerationStructureTypeKHRTable.value)
    val compactedSize = integer("compactedSize")
    val instanceCount = integer("instanceCount")
    val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
    /**
     * Nullable, so a structure with no recorded destroy event still has a row, whereas
     * createApiEvent is required.
     */
    val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(structureId)
}
