/*
 * Exposed table linking a state and its API event to the shader object bound for a shader stage.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateShaderObjectBindingsTable : Table("stateShaderObjectBindings") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val stage = reference("stage", VkShaderStageFlagBitsTable.value)
    val shader = reference("shader", ShaderObjectsTable.objectId)

    /**
     * Only one shader binding row is allowed per state id.
     */
    override val primaryKey = PrimaryKey(stateId)
}
