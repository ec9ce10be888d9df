/*
 * Declares the Exposed schema for the events table, keyed by id, tying each event handle to an
 * optional device and its creating API event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

// Events, with the API events that created and destroyed them.
object EventsTable : Table("events") {
    val id = integer("id")
    val handle = long("handle")
    val deviceId = reference("deviceId", DevicesTable.deviceId).nullable()
    val flags = integer("flags")
    val createApiEventId = reference("createApiEventId", ApiEventsTable.apiEventId)
    /**
     * Nullable, so a row can lack a destroy event while createApiEventId must always be set.
     */
    val destroyApiEventId = reference("destroyApiEventId", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(id)
}
