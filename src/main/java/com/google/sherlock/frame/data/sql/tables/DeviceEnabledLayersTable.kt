package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL table for storing enabled layers of a device. */
object DeviceEnabledLayersTable : Table("deviceEnabledLayers") {
  /**
   * No primary key, so repeated device/layer pairs are not rejected.
   */
  val device = reference("device", DevicesTable.deviceId)
  val layerName = text("layerName")
}
