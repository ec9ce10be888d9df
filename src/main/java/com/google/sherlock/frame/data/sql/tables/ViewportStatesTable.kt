/*
 * Maps viewportStates rows, keyed by stateId and linked to a pipeline; the scissor and viewport
 * rows reference them.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ViewportStatesTable : Table(name = "viewportStates") {
  val stateId = integer(name = "stateId")
  val pipeline = reference("pipeline", PipelinesTable.pipelineId)

  override val primaryKey = PrimaryKey(ViewportStatesTable.stateId)
}
