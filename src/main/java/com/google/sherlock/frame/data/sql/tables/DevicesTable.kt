/*
 * Declares the Exposed schema for device rows, keyed by deviceId, with foreign keys to physical
 * devices and API events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL table for the devices trace. */
object DevicesTable : Table("devices") {
  val deviceId = integer("deviceId")
  val deviceHandle = long("deviceHandle")
  val physicalDevice = reference("physicalDevice", PhysicalDevicesTable.physicalDeviceId).nullable()
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  /**
   * Null when no destroying API event is recorded for the device.
   */
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(deviceId)
}
