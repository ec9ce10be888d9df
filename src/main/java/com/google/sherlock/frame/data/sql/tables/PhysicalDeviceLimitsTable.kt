/*
 * Exposed table storing physical device limits as rows of name and text value, where the value may
 * be null.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object PhysicalDeviceLimitsTable : Table("physicalDeviceLimits") {
    val physicalDeviceId = reference("physicalDeviceId", PhysicalDevicesTable.physicalDeviceId)
    val name = text("name")
    val value = text("value").nullable()
}
