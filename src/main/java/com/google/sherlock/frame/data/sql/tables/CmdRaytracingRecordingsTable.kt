/*
 * Exposed table of raytracing commands, keyed by integer id, each tied by foreign key to an API
 * event and a command buffer recording.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object CmdRaytracingRecordingsTable : Table("cmdRaytracingRecordings") {
  val id = integer("id")
  val apiEventId = reference("apiEventId", ApiEventsTable.apiEventId)
  /**
   * Plain integer with no foreign key constraint, so no table checks its value.
   */
  val stateGroupId = integer("stateGroupId")
  val commandBufferRecordingId =
    reference(
      "commandBufferRecordingId",
      CommandBufferRecordingsTable.id
    )

  override val primaryKey = PrimaryKey(id)
}
