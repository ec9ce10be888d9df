/*
 * Declares the Exposed table of display modes, keyed by modeId, with each row tied by foreign keys
 * to a physical device, a display and its creating API event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL table for the display modes trace. */
object DisplayModesTable : Table("displayModes") {
  val modeId = integer("modeId")
  /**
   * Stored as a 64-bit long, as deviceHandle and displayHandle are.
   */
  val modeHandle = long("modeHandle")
  val physicalDevice = reference("physicalDevice", PhysicalDevicesTable.physicalDeviceId)
  val display = reference("display", DisplaysTable.displayId)
  val visibleRegionWidth = integer("visibleRegionWidth")
  val visibleRegionHeight = integer("visibleRegionHeight")
  val refreshRate = integer("refreshRate")
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)

  override val primaryKey = PrimaryKey(modeId)
}
