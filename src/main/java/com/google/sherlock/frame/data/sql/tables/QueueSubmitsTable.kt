/*
 * Defines an Exposed table of queue submissions keyed by submissionId, linking each submission to
 * its queue, frame and API event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

/** Table storing metadata about all queue submits. */
object QueueSubmitsTable : Table("queueSubmits") {
    val submissionId: Column<Int> = integer("submissionId")
    val queue: Column<Int> = reference("queue", QueuesTable.queueId)
    /**
     * Nullable, so a submission row may have no fence instance.
     */
    val fenceInstance: Column<Int?> = reference("fenceInstance", FenceInstancesTable.instanceId).nullable()
    val frame: Column<Int> = reference("frame", FramesTable.frameIndex)
    val apiEvent: Column<Int> = reference("apiEvent", ApiEventsTable.apiEventId)

    override val primaryKey = PrimaryKey(submissionId)
}
