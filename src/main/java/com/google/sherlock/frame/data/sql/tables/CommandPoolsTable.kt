/*
 * Maps the command pools table: each row, keyed by a caller-supplied poolId, must reference its
 * creating API event, while the device and destroying event may be null.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object CommandPoolsTable : Table("commandPools") {
  val poolId = integer("poolId")
  val poolHandle  = long("poolHandle")
  val device = reference("device", DevicesTable.deviceId).nullable()
  val flags  = integer("flags")
  val queueFamily = integer("queueFamily")
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(poolId)
}
