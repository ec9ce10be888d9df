/*
 * Defines the parent dispatch recording table, keyed by an integer id that the base, indirect and
 * non-indirect info tables reference.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

// Represents recorded dispatch commands.
object CmdDispatchRecordingsTable : Table("cmdDispatchRecordings") {
  val id = integer("id")
  val apiEventId = reference("apiEventId", ApiEventsTable.apiEventId)
  /**
   * A plain integer rather than a reference, so no foreign key backs the state group.
   */
  val stateGroupId = integer("stateGroupId")
  val commandBufferRecordingId = reference("commandBufferRecordingId", CommandBufferRecordingsTable.id)

  override val primaryKey = PrimaryKey(id)
}
