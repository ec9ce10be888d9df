/*
 * Records physical devices keyed by physicalDeviceId and stores each 64-bit handle in a long
 * column. Both the owning instance and the enumerating API event are nullable foreign keys.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object PhysicalDevicesTable : Table("physicalDevices") {
    val physicalDeviceId = integer("physicalDeviceId")
    val physicalDeviceHandle = long("physicalDeviceHandle")
    val instance =
        reference(
            name = "instance",
            refColumn = InstancesTable.instanceId,
        ).nullable()
    val enumerateApiEvent =
        reference(
            name = "enumerateApiEvent",
            refColumn = ApiEventsTable.apiEventId,
        ).nullable()

    override val primaryKey = PrimaryKey(physicalDeviceId)
}
