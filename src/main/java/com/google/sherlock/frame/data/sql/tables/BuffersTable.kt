/*
 * Declares the buffers table, one row per buffer with handle, size, flags and usage bits, linked
 * by foreign keys to a device, a sharing mode and its create and destroy API events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** Table containing buffers. */
object BuffersTable : Table("buffers") {
  val bufferId = integer("bufferId")
  val device = reference("device", DevicesTable.deviceId).nullable()
  val bufferHandle = long("bufferHandle")
  val flags = integer("flags")
  val size = long("size")
  val usage = integer("usage")
  /**
   * Unlike usage, this second usage field may be null.
   */
  val usage2 = integer("usage2").nullable()
  /**
   * Must match a value in VkSharingModeTable.
   */
  val sharing = reference("sharing", VkSharingModeTable.value)
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  /**
   * Null while no destroy event is linked.
   */
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(bufferId)
}
