/*
 * Exposed table of micromap objects, with the owning device, the backing buffer range, the type,
 * the device address, and the API events that created and destroyed each micromap.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object MicromapsTable : Table("micromaps") {
    val id = integer("id")
    val handle = long("handle")
    val deviceId = reference("deviceId", DevicesTable.deviceId).nullable()
    val createFlags = integer("createFlags")

    val bufferId = reference("bufferId", BuffersTable.bufferId).nullable()
    val offset = integer("offset")
    val size = integer("size")

    @OptIn(UnsupportedVulkanExtension::class)
    val type = reference("type", VkMicromapTypeEXTTable.value)

    val deviceAddress = long("deviceAddress")

    val createApiEventId = reference("createApiEventId", ApiEventsTable.apiEventId)
    /**
     * Nullable, so this is null when no destroy event is stored for the micromap.
     */
    val destroyApiEventId = reference("destroyApiEventId", ApiEventsTable.apiEventId).nullable()

    /**
     * Rows are keyed by id, not by handle.
     */
    override val primaryKey: PrimaryKey = PrimaryKey(id)
}
