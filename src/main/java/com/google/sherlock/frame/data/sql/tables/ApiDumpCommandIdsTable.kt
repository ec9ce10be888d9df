/*
 * Exposed table apiDumpCommandIds, keyed by integer id, with each row pointing at an API event
 * through a foreign key.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ApiDumpCommandIdsTable : Table("apiDumpCommandIds") {
  val id = integer("id")
  val apiEventId = reference("apiEventId", ApiEventsTable.apiEventId)

  override val primaryKey = PrimaryKey(id)
}
