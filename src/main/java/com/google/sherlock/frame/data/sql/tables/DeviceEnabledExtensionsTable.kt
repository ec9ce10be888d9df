package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL table for storing enabled extensions of a device. */
object DeviceEnabledExtensionsTable : Table("deviceEnabledExtensions") {
  /**
   * No primary key, so repeated device/extension pairs are not rejected.
   */
  val device = reference("device", DevicesTable.deviceId)
  val extensionName = text("extensionName")
}
