package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * No primary key, so several entries may share a stateId and duplicate rows are not rejected.
 */
object StateInstanceEntriesTable : Table("stateInstanceEntries") {
    val stateInstance = integer("stateInstance")
    val stateId = reference("stateId", StateIdsTable.stateId)
    val stateType = reference("stateType", StateTypesTable.typeValue) // The additional type of the state.
    val stateIndex = integer("stateIndex") // Used to index the correct detail table.
    val stateIndex2 = integer("stateIndex2") // Used to index the correct detail table, e.g. the nth stage.
}
