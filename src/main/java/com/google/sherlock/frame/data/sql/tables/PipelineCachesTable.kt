/*
 * Exposed table for pipeline cache objects keyed by cacheId, each tied to an optional device and
 * to the API event that created it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object PipelineCachesTable : Table("pipelineCaches") {
    val cacheId = integer("cacheId")
    val cacheHandle = long("cacheHandle")
    val device = reference("device", DevicesTable.deviceId).nullable()
    
    val flags = integer("flags")
    val initialDataSize = integer("initialDataSize")
    
    val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
    /**
     * Nullable, so a cache with no recorded destroy event keeps this empty.
     */
    val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(cacheId)
}
