package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Every column except id is nullable, so a scope may lack its fence or any of its events.
 */
object FenceSyncScopesTable : Table("fenceSyncScopes") {
    val id = integer("id")
    val fenceId =
        reference("fenceId", FencesTable.id)
            .nullable()
    val initApiEventId = reference("initApiEventId", ApiEventsTable.id).nullable()
    val waitApiEventId = reference("waitApiEventId", ApiEventsTable.id).nullable()
    val resetApiEventId = reference("resetApiEventId", ApiEventsTable.id).nullable()

    override val primaryKey = PrimaryKey(id)
}
