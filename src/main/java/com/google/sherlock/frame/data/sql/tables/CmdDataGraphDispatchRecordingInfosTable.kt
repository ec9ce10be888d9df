/*
 * Maps an Exposed table pairing each data graph dispatch recording id with one non-null integer
 * flags value.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

// Represents info for cmdDataGraphDispatchRecording calls.
object CmdDataGraphDispatchRecordingInfosTable : Table("cmdDataGraphDispatchRecordingInfos") {
  val cmdDataGraphDispatchRecordingId = reference("cmdDataGraphDispatchRecordingId", CmdDataGraphDispatchRecordingsTable.id)
  val flags = integer("flags")
}
