/*
 * Maps an Exposed table whose rows tie one cmdClusterRecordings id to a buffer reference and an
 * integer offset.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

// Represents indirect info for cmdClusterRecording calls.
object CmdClusterRecordingIndirectInfosTable : Table("cmdClusterRecordingIndirectInfos") {
  val cmdClusterRecordingId = reference("cmdClusterRecordingId", CmdClusterRecordingsTable.id)
  /**
   * Only the buffer link is nullable, so a row always carries an offset even when it names no
   * buffer.
   */
  val indirectBufferId = reference("indirectBufferId", BuffersTable.bufferId).nullable()
  val indirectBufferOffset = integer("indirectBufferOffset")
}
