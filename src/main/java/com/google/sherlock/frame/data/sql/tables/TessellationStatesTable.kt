/*
 * Maps the tessellationStates table, keyed by stateId, holding the patch control point count for
 * one pipeline row.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object TessellationStatesTable : Table("tessellationStates") {

	val stateId = integer("stateId")
	val pipeline = reference("pipeline", PipelinesTable.pipelineId)
	val patchControlPoints = integer("patchControlPoints")

	override val primaryKey = PrimaryKey(stateId)

}
