/*
 * Defines an Exposed table that pairs an old and a new color attachment location, both plain
 * integers, with a state and an api event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicRenderingColorAttachmentLocationsTable : Table("stateDynamicRenderingColorAttachmentLocations") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val oldColorAttachmentLocation = integer("oldColorAttachmentLocation")
    val newColorAttachmentLocation = integer("newColorAttachmentLocation")

    /**
     * Keyed on stateId alone, so a state holds at most one old/new pair.
     */
    override val primaryKey = PrimaryKey(stateId)
}
