/*
 * Exposed table of queue presents, keyed by presentId; the present swapchain and semaphore-wait
 * tables reference presentId to attach their rows.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object QueuePresentsTable : Table(name = "queuePresents") {
    val presentId = integer("presentId")
    val queue = reference("queue", QueuesTable.queueId)
    val frame = reference("frame", FramesTable.frameIndex)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)

    override val primaryKey = PrimaryKey(presentId)
}
