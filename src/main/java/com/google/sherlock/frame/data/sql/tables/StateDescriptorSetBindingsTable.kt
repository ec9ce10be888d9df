/*
 * Declares an Exposed table holding one descriptor set binding per state: its API event, set
 * index, stage flags, pipeline layout and descriptor set, the last two as foreign keys.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

@StabilityInferred(parameters = 1)
internal object StateDescriptorSetBindingsTable : Table("stateDescriptorSetBindings") {
    val stateId: Column<Int> = reference("stateId", StateIdsTable.stateId)
    val apiEvent: Column<Int> = reference("apiEvent", ApiEventsTable.apiEventId)
    val setIndex: Column<Int> = integer("setIndex")
    val stageFlags: Column<Int> = integer("stageFlags")
    val pipelineLayout: Column<Int> = reference("pipelineLayout", PipelineLayoutsTable.layoutId)
    val descriptorSet: Column<Int> = reference("descriptorSet", DescriptorSetsTable.setId)

    /**
     * Keying on stateId alone rejects a second row for the same state ID.
     */
    override val primaryKey = PrimaryKey(stateId)
}
