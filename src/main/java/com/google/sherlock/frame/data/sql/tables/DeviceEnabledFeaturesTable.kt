package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL table for storing enabled features of a device. */
object DeviceEnabledFeaturesTable : Table("deviceEnabledFeatures") {
  /**
   * No primary key, so repeated device/feature pairs are not rejected.
   */
  val device = reference("device", DevicesTable.deviceId)
  val featureName = text("featureName")
}
