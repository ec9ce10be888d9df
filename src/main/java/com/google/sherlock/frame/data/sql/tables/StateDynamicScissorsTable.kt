/*
 * Defines an Exposed table that stores a scissor index and its integer x, y, width and height,
 * linked to a state and an api event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicScissorsTable : Table("stateDynamicScissors") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)

    val scissorIndex = integer("scissorIndex")
    val x = integer("x")
    val y = integer("y")
    val width = integer("width")
    val height = integer("height")

    /**
     * Keyed on stateId alone, so each state holds one such row, whatever its scissorIndex.
     */
    override val primaryKey = PrimaryKey(stateId)
}
