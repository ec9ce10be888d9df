package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Stores information about a recorded mesh task command recording infos.
 */
object CmdMeshTaskRecordingInfosTable : Table("cmdMeshTaskRecordingInfos") {
  /**
   * No primary key is declared, so one recording may have several rows.
   */
  val cmdMeshTaskRecordingId = reference("cmdMeshTaskRecordingId", CmdMeshTaskRecordingsTable.id)
  val groupCountX = integer("groupCountX")
  val groupCountY = integer("groupCountY")
  val groupCountZ = integer("groupCountZ")
}
