/*
 * Maps compute pipeline info rows, each keyed by infoId and required to reference one pipeline.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ComputePipelineInfosTable : Table("computePipelineInfos") {
  val infoId = integer("infoId")
  val pipeline = reference("pipeline", PipelinesTable.pipelineId)

  override val primaryKey = PrimaryKey(infoId)
}
