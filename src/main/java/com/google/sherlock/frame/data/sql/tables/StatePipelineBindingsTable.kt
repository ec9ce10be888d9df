/*
 * Exposed table linking a state and its API event to the pipeline bound at a bind point.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StatePipelineBindingsTable : Table("statePipelineBindings") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val bindPoint = reference("bindPoint", VkPipelineBindPointTable.value)
    val pipeline = reference("pipeline", PipelinesTable.pipelineId)

    /**
     * The key on stateId alone permits one pipeline binding per state.
     */
    override val primaryKey = PrimaryKey(stateId)
}
