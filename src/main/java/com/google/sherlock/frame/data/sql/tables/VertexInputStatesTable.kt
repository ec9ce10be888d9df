/*
 * Defines the Exposed mapping for vertexInputStates rows, each identified by stateId and pointing
 * at one pipeline row.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object VertexInputStatesTable : Table(name = "vertexInputStates") {
  val stateId = integer(name = "stateId")
  val pipeline = reference("pipeline", PipelinesTable.pipelineId)

  override val primaryKey = PrimaryKey(VertexInputStatesTable.stateId)
}
