/*
 * Maps an Exposed table storing base group X, Y and Z values for a dispatch recording.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

// Represents base group info for cmdDispatchRecording calls.
object CmdDispatchRecordingBaseInfosTable : Table("cmdDispatchRecordingBaseInfos") {
  val cmdDispatchRecordingId = reference("cmdDispatchRecordingId", CmdDispatchRecordingsTable.id)
  /**
   * Each axis is nullable on its own, so readers must handle a missing X, Y or Z value.
   */
  val baseGroupX = integer("baseGroupX").nullable()
  val baseGroupY = integer("baseGroupY").nullable()
  val baseGroupZ = integer("baseGroupZ").nullable()
}
