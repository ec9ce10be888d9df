/*
 * Defines the Exposed table of render pass objects, keyed by passId. Each row holds a handle,
 * device, flags, a creating API event and an optional destroying one.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderPassesTable : Table("renderPasses") {
  val passId = integer("passId")


  /**
   * The handle is stored as a 64-bit long.
   */
  val passHandle = long("passHandle")

  val device = reference("device", DevicesTable.deviceId).nullable()
  val flags = integer("flags")
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)

  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(passId)
  
}
