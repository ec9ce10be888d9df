/*
 * Declares pipelineBinaries, keyed by binaryId, storing each binary's 64-bit handle along with its
 * key and data sizes. A required createApiEvent and a nullable destroyApiEvent both reference
 * ApiEventsTable, and the device and pipeline links are nullable foreign keys.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

object PipelineBinariesTable : Table("pipelineBinaries") {
  /**
   * The explicit Column types show which columns accept null, with Int? marking the nullable
   * references.
   */
  val binaryId: Column<Int> = integer("binaryId")
  val binaryHandle: Column<Long> = long("binaryHandle")
  val device: Column<Int?> =
      reference(
          name = "device",
          refColumn = DevicesTable.deviceId,
      ).nullable()
  val keySize: Column<Int> = integer("keySize")
  val dataSize: Column<Int> = integer("dataSize")
  val pipeline: Column<Int?> =
      reference(
          name = "pipeline",
          refColumn = PipelinesTable.pipelineId,
      ).nullable()
  val createApiEvent: Column<Int> = reference("createApiEvent", ApiEventsTable.apiEventId)
  val destroyApiEvent: Column<Int?> =
      reference(
          name = "destroyApiEvent",
          refColumn = ApiEventsTable.apiEventId,
      ).nullable()

  override val primaryKey: PrimaryKey = PrimaryKey(binaryId)
}
