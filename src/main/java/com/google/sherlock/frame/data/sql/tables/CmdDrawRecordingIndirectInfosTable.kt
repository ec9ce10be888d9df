/*
 * Maps the cmdDrawRecordingIndirectInfos table, adding indirect-draw parameters to a
 * CmdDrawRecordingsTable row through a foreign key. No primary key is declared, so the mapping
 * does not limit rows per draw. Every column except that link is nullable.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Stores information about indirect draw recording infos.
 */
object CmdDrawRecordingIndirectInfosTable : Table("cmdDrawRecordingIndirectInfos") {
  val cmdDrawRecordingId = reference("cmdDrawRecordingId", CmdDrawRecordingsTable.id)

  /**
   * Both buffer columns reference BuffersTable.bufferId.
   */
  val indirectBufferId = reference("indirectBufferId", BuffersTable.bufferId).nullable()
  /**
   * Declared as long, unlike the integer offsets below, so reads return Long.
   */
  val indirectBufferOffset = long("indirectBufferOffset").nullable()
  val indirectCountBufferId = reference("indirectCountBufferId", BuffersTable.bufferId).nullable()
  val indirectCountBufferOffset = integer("indirectCountBufferOffset").nullable()
  val indirectCountOffset = integer("indirectCountOffset").nullable()
  val indirectDrawCount = integer("indirectDrawCount").nullable()
  val indirectMaxDrawCount = integer("indirectMaxDrawCount").nullable()
  val indirectStride = integer("indirectStride").nullable()
  val indirectVertexStride = integer("indirectVertexStride").nullable()
}
