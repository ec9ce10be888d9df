/*
 * Maps the debug report callbacks table keyed by callbackId, holding each callback's handle and
 * flags plus a required creating API event and an optional destroying one.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DebugReportCallbacksTable : Table("debugReportCallbacks") {
  val callbackId = integer("callbackId")
  val callbackHandle  = long("callbackHandle")
  val flags  = integer("flags")
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(callbackId)
}
