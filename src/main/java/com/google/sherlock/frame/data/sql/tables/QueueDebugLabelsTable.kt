/*
 * Exposed link table tying an API event to a debug label on a queue; it has no primary key, so
 * identical rows can repeat.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object QueueDebugLabelsTable : Table(name = "queueDebugLabels") {
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val label = reference("label", DebugLabelsTable.labelId)
    val queue = reference("queue", QueuesTable.queueId)
}
