/*
 * Exposed table recording a state's index buffer binding: the buffer, its offset, the index type
 * and an optional size.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateIndexBufferBindingsTable : Table("stateIndexBufferBindings") {
    val stateId = reference("stateId", StateIdsTable.stateId)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val buffer = reference("buffer", BuffersTable.bufferId)
    val offset = long("offset")
    val indexType = reference("indexType", VkIndexTypeTable.value)
    /**
     * Nullable, so a binding row may carry no size.
     */
    val size = long("size").nullable()

    /**
     * Only one binding row is allowed per state id.
     */
    override val primaryKey = PrimaryKey(stateId)
}
