/*
 * Maps the debug messengers table: each row, keyed by messengerId, stores a handle and integer
 * severity and type values, must reference its creating API event, and may leave the destroying
 * event null.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DebugMessengersTable : Table("debugMessengers") {
  val messengerId = integer("messengerId")
  val messengerHandle  = long("messengerHandle")
  val messageSeverity  = integer("messageSeverity")
  val messageType  = integer("messageType")
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(messengerId)
}
