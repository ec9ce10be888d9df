/*
 * Maps stateVertexBufferBindings in Exposed: per state and API event, the buffer bound at a
 * binding index, its offset and optional size and stride.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateVertexBufferBindingsTable : Table("stateVertexBufferBindings") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val binding = integer("binding")
    val buffer = reference("buffer", BuffersTable.bufferId)
    val offset = long("offset")
    val size = long("size").nullable()
    val stride = long("stride").nullable()

    /**
     * Key is stateId alone, so each state holds one row.
     */
    override val primaryKey = PrimaryKey(stateId)
}
