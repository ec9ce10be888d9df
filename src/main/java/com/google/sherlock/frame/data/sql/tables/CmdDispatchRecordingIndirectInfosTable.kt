/*
 * Maps an Exposed table tying a dispatch recording id to a buffer reference and an offset.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

// Represents indirect info for cmdDispatchRecording calls.
object CmdDispatchRecordingIndirectInfosTable : Table("cmdDispatchRecordingIndirectInfos") {
  val cmdDispatchRecordingId = reference("cmdDispatchRecordingId", CmdDispatchRecordingsTable.id)
  /**
   * Unlike the cluster indirect table, both the buffer link and the offset may be null here.
   */
  val indirectBufferId = reference("indirectBufferId", BuffersTable.bufferId).nullable()
  val indirectBufferOffset = integer("indirectBufferOffset").nullable()
}
