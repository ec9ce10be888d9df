/*
 * Exposed table apiEventReturns, tying a text type and an optional text value to an API event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ApiEventReturnsTable : Table("apiEventReturns") {
  /**
   * No primary key is declared, so the schema does not stop several rows from sharing one
   * apiEventId.
   */
  val apiEventId = reference("apiEventId", ApiEventsTable.apiEventId)
  val type = text("type")
  val value = text("value").nullable()
}
