/*
 * Exposed table of state ids, each linked to an API event; the other state tables reference these
 * ids.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateIdsTable : Table("stateIds") {
    val stateId = integer("stateId")
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)

    override val primaryKey = PrimaryKey(stateId)
}
