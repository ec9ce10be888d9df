/*
 * Exposed table for pipeline layout objects keyed by layoutId; the descriptor set layout and push
 * constant range tables reference them through layoutId.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object PipelineLayoutsTable : Table("pipelineLayouts") {
    val layoutId = integer("layoutId")
    val layoutHandle = long("layoutHandle")
    val device = reference("device", DevicesTable.deviceId).nullable()
    
    val flags = integer("flags")
    val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
    /**
     * Nullable; empty when no destroy event is recorded.
     */
    val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(layoutId)
}
