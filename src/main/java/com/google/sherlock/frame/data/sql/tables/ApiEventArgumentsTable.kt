/*
 * Exposed schema for apiEventArguments, one row per argument of an API event, positioned by
 * argumentIndex. No primary key is declared.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ApiEventArgumentsTable : Table("apiEventArguments") {
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val argumentIndex = integer("argumentIndex")
    val argumentName = text("argumentName")
    val argumentType = text("argumentType")
    val argumentValue = text("argumentValue").nullable()
}
