/*
 * Defines an Exposed table that pairs an old and a new color attachment index, both plain
 * integers, with a state and an api event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicRenderingInputColorAttachmentIndicesTable : Table("stateDynamicRenderingInputColorAttachmentIndices") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val oldColorAttachmentIndex = integer("oldColorAttachmentIndex")
    val newColorAttachmentIndex = integer("newColorAttachmentIndex")

    /**
     * Keyed on stateId alone, so a state holds at most one old/new index pair.
     */
    override val primaryKey = PrimaryKey(stateId)
}
