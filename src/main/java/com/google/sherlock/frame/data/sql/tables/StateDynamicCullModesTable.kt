/*
 * Declares an Exposed table recording the dynamic cull mode set at an API event, one row per state
 * ID.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

@StabilityInferred(parameters = 1)
internal object StateDynamicCullModesTable : Table("stateDynamicCullModes") {
    val stateId: Column<Int> = reference("stateId", StateIdsTable.stateId)
    val apiEvent: Column<Int> = reference("apiEvent", ApiEventsTable.apiEventId)
    /**
     * Stored as a plain integer, with no foreign key to a lookup table.
     */
    val cullMode: Column<Int> = integer("cullMode")

    override val primaryKey = PrimaryKey(stateId)
}
