/*
 * Declares the Exposed schema for fenceSyncScopes, keyed by id, linking an optional fence to the
 * API events that init, wait on and reset it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object FenceSyncScopesTable : Table("fenceSyncScopes") {
    val id = integer("id")
    val fenceId =
        reference("fenceId", FencesTable.fenceId)
            .nullable()
    /**
     * All three event references are nullable, so a row may hold any subset of them.
     */
    val initApiEventId = reference("initApiEventId", ApiEventsTable.apiEventId).nullable()
    val waitApiEventId = reference("waitApiEventId", ApiEventsTable.apiEventId).nullable()
    val resetApiEventId = reference("resetApiEventId", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(id)
}
