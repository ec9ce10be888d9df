/*
 * Defines the parent table for data graph dispatch recordings, keyed by an integer id that the
 * matching info table references.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

// Represents recorded data graph dispatch commands.
object CmdDataGraphDispatchRecordingsTable : Table("cmdDataGraphDispatchRecordings") {
  val id = integer("id")
  val apiEventId = reference("apiEventId", ApiEventsTable.apiEventId)
  /**
   * Nullable, so a dispatch recording row may exist without any pipeline session.
   */
  val dataGraphPipelineSessionId = reference("dataGraphPipelineSessionId", DataGraphPipelineSessionsTable.id).nullable()
  /**
   * A plain integer rather than a reference, so the database checks no link for it.
   */
  val stateGroupId = integer("stateGroupId")
  val commandBufferRecordingId = reference("commandBufferRecordingId", CommandBufferRecordingsTable.id)

  override val primaryKey = PrimaryKey(id)
}
