/*
 * Exposed schema for apiEventReturn, pairing an API event with its return type and nullable value
 * text.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ApiEventReturnTable : Table("apiEventReturn") {
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val returnType = text("returnType")
    val returnValue = text("returnValue").nullable()
}
