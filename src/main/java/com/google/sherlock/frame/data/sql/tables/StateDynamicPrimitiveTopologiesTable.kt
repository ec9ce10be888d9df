/*
 * Defines an Exposed table that gives each state one primitive topology and an api event
 * reference; the topology column must match a VkPrimitiveTopologyTable value.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicPrimitiveTopologiesTable : Table("stateDynamicPrimitiveTopologies") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val primitiveTopology = reference("primitiveTopology", VkPrimitiveTopologyTable.value)

    override val primaryKey = PrimaryKey(stateId)
}
