/*
 * Declares the Exposed table of displays keyed by displayId, which DisplayModesTable references;
 * each row links to a physical device and to the API event in getApiEvent.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL table for the displays trace. */
object DisplaysTable : Table("displays") {
  val displayId = integer("displayId")
  val displayHandle = long("displayHandle")
  val physicalDevice = reference("physicalDevice", PhysicalDevicesTable.physicalDeviceId)
  val getApiEvent = reference("getApiEvent", ApiEventsTable.apiEventId)

  override val primaryKey = PrimaryKey(displayId)
}
