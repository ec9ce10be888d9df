/*
 * Exposed table storing named text properties of physical devices, each row linked to a device.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object PhysicalDeviceSparsePropertiesTable : Table("physicalDeviceSparseProperties") {
    /**
     * Foreign key to PhysicalDevicesTable's physicalDeviceId column.
     */
    val physicalDeviceId = reference("physicalDeviceId", PhysicalDevicesTable.physicalDeviceId)

    val name = text("name")

    /**
     * Nullable, so a property name can be stored without a value.
     */
    val value = text("value").nullable()
}
