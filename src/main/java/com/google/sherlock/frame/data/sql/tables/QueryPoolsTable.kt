/*
 * Declares the Exposed table of query pools, keyed by queryPoolId, holding each pool's handle,
 * creation parameters and links to its device and create and destroy API events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object QueryPoolsTable : Table(name = "queryPools") {
    val queryPoolId = integer("queryPoolId")
    val queryPoolHandle = long("queryPoolHandle")
    val device = reference("device", DevicesTable.deviceId).nullable()
    val flags = integer("flags")
    /**
     * As a foreign key to VkQueryTypeTable.value, queryType must hold a value present in that
     * table.
     */
    val queryType = reference("queryType", VkQueryTypeTable.value)
    val queryCount = integer("queryCount")
    val pipelineStatistics = integer("pipelineStatistics")
    val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
    val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(queryPoolId)
}
