/*
 * Exposed table whose rows tie a state group number to a referenced state id and state type, plus
 * idx and subIndex integers.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateGroupEntriesTable : Table("stateGroupEntries") {
    val stateGroupId = integer("stateGroupId")
    val stateId = reference("stateId", StateIdsTable.stateId)
    val stateTypeId = reference("stateTypeId", StateTypesTable.typeValue)
    val idx = integer("idx")
    val subIndex = integer("subIndex")
}
