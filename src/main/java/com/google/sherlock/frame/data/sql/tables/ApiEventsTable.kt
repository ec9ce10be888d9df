/*
 * Declares the apiEvents table, one row per API event, linked by foreign keys to its event type
 * and function name.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ApiEventsTable : Table("apiEvents") {
  val apiEventId = integer("apiEventId")
  val apiEventType = reference("apiEventType", ApiEventTypesTable.typeId)
  /**
   * Null when the event has no frame number.
   */
  val frame = integer("frame").nullable()
  val functionNameId = reference("functionNameId", FunctionNamesTable.nameId)
  val threadId = integer("threadId")

  override val primaryKey = PrimaryKey(apiEventId)
}
