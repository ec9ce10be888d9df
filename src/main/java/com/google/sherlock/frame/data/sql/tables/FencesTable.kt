/*
 * Exposed schema for fences, storing each fence's 64-bit handle, optional device, flags, and its
 * create and destroy api events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object FencesTable : Table("fences") {
  val fenceId = integer("fenceId")
  val fenceHandle = long("fenceHandle")
  val device = reference("device", DevicesTable.deviceId).nullable()
  val flags = integer("flags")
  /**
   * This reference is not nullable, unlike destroyApiEvent, so every fence row needs a create
   * event.
   */
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(fenceId)
}
