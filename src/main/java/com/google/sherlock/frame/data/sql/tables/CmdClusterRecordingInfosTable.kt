/*
 * Maps an Exposed table holding three non-null integer group counts per cmdClusterRecordings id;
 * it declares no primary key, so rows are found only through the foreign-key column.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

// Represents non-indirect info for cmdClusterRecording calls.
object CmdClusterRecordingInfosTable : Table("cmdClusterRecordingInfos") {
  val cmdClusterRecordingId = reference("cmdClusterRecordingId", CmdClusterRecordingsTable.id)
  val groupCountX = integer("groupCountX")
  val groupCountY = integer("groupCountY")
  val groupCountZ = integer("groupCountZ")
}
