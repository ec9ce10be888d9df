/*
 * Exposed table of sessions on a pipeline, keyed by integer id, holding a long handle, flags and
 * links to the creating and destroying API events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DataGraphPipelineSessionsTable : Table("dataGraphPipelineSessions") {
    val id = integer("id")
    val handle = long("handle")
    val deviceId = reference("deviceId", DevicesTable.deviceId).nullable()
    val flags = integer("flags")
    val pipelineId = reference("pipelineId", PipelinesTable.pipelineId)
    val createApiEventId = reference("createApiEventId", ApiEventsTable.apiEventId)
    /**
     * Nullable, so a row can exist without a destroying event.
     */
    val destroyApiEventId = reference("destroyApiEventId", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(id)
}
