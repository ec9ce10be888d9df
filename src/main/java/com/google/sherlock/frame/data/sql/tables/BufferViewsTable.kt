/*
 * Declares the bufferViews table, one row per view with its handle, offset and range, linked by
 * foreign keys to a device, buffer, format and its create and destroy API events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** Table containing buffer views. */
object BufferViewsTable : Table("bufferViews") {
  val viewId = integer("viewId")
  val viewHandle = long("viewHandle")
  /**
   * Device and buffer are nullable, so a view can be stored without either link.
   */
  val device = reference("device", DevicesTable.deviceId).nullable()
  val buffer = reference("buffer", BuffersTable.bufferId).nullable()
  val format = reference("format", VkFormatTable.value)
  val offset = long("offset")
  val range = long("range")
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  /**
   * Null while no destroy event is linked.
   */
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(viewId)
}
