/*
 * Maps the cmdDrawRecordingInfos table, holding vertex, index and instance values for a draw
 * recording through a foreign key, with no primary key declared.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Stores information about a recorded draw command.
 */
object CmdDrawRecordingInfosTable : Table("cmdDrawRecordingInfos") {
  val cmdDrawRecordingId = reference("cmdDrawRecordingId", CmdDrawRecordingsTable.id)

  val vertexCount = integer("vertexCount").nullable()
  val firstVertex = integer("firstVertex").nullable()
  val vertexOffset = integer("vertexOffset").nullable()
  val indexCount = integer("indexCount").nullable()
  val firstIndex = integer("firstIndex").nullable()
  /**
   * Only the instance columns are non-null, so every insert must set them.
   */
  val instanceCount = integer("instanceCount")
  val firstInstance = integer("firstInstance")
}
