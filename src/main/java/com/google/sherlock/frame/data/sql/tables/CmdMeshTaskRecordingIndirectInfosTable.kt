/*
 * Maps the cmdMeshTaskRecordingIndirectInfos table, holding indirect parameters for a mesh task
 * recording, with no primary key declared.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Stores information about indirect mesh task command recording infos.
 */
object CmdMeshTaskRecordingIndirectInfosTable : Table("cmdMeshTaskRecordingIndirectInfos") {
  /**
   * A plain integer rather than a reference, so this table declares no foreign key to
   * CmdMeshTaskRecordingsTable.
   */
  val cmdMeshTaskRecordingId = integer("cmdMeshTaskRecordingId")

  val indirectBufferId = reference("indirectBufferId", BuffersTable.bufferId).nullable()
  /**
   * Non-null, like indirectStride, so inserts must supply both.
   */
  val indirectBufferOffset = integer("indirectBufferOffset")
  val indirectCountBufferId = reference("indirectCountBufferId", BuffersTable.bufferId).nullable()
  val indirectCountBufferOffset = integer("indirectCountBufferOffset").nullable()
  val indirectDrawCount = integer("indirectDrawCount").nullable()
  val indirectMaxDrawCount = integer("indirectMaxDrawCount").nullable()
  val indirectStride = integer("indirectStride")
}
