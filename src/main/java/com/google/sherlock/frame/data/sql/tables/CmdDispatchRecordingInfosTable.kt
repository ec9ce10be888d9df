/*
 * Maps an Exposed table holding group counts per dispatch recording id, with no primary key
 * declared.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

// Represents non-indirect info for cmdDispatchRecording calls.
object CmdDispatchRecordingInfosTable : Table("cmdDispatchRecordingInfos") {
  val cmdDispatchRecordingId = reference("cmdDispatchRecordingId", CmdDispatchRecordingsTable.id)
  /**
   * Nullable on each axis, unlike the cluster info table, whose counts are non-null.
   */
  val groupCountX = integer("groupCountX").nullable()
  val groupCountY = integer("groupCountY").nullable()
  val groupCountZ = integer("groupCountZ").nullable()
}
