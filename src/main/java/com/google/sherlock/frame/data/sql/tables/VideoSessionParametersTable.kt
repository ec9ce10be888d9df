/*
 * Exposed table definition for video session parameters rows, keyed by integer id, each tied to a
 * video session and a creating API event, optionally to a device and a destroying event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

object VideoSessionParametersTable :
  Table("videoSessionParameters") {
  val id: Column<Int> = integer("id")
  val handle = long("handle")
  val deviceId = reference("deviceId", DevicesTable.deviceId).nullable()
  val flags = integer("flags")
  /**
   * Self-reference into this table's own id column, so a row may name another parameters row as
   * its template, or null.
   */
  val templateId = reference("templateId", id).nullable()
  val videoSessionId = reference("videoSessionId", VideoSessionsTable.id)
  val createApiEventId = reference("createApiEventId", ApiEventsTable.apiEventId)
  val destroyApiEventId =
    reference("destroyApiEventId", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(id)
}
