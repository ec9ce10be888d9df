/*
 * Defines an Exposed table that gives each state one rasterizer discard flag, stored as a
 * reference to a VkBool32Table value, plus an api event reference.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicRasterizerDiscardEnableTable : Table("stateDynamicRasterizerDiscardEnable") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val rasterizerDiscardEnable = reference("rasterizerDiscardEnable", VkBool32Table.value)

    override val primaryKey = PrimaryKey(stateId)
}
