/*
 * Exposed table mapping a state id and its API event to a dynamic viewport's rectangle and depth
 * range.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicViewportsTable : Table("stateDynamicViewports") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val viewportIndex = integer("viewportIndex")
    val x = float("x")
    val y = float("y")
    val width = float("width")
    val height = float("height")
    val minDepth = float("minDepth")
    val maxDepth = float("maxDepth")

    /**
     * Keying on stateId alone allows only one viewport row per state.
     */
    override val primaryKey = PrimaryKey(stateId)
}
