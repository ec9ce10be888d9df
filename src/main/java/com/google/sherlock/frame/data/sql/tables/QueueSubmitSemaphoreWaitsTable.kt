/*
 * Exposed table of the semaphores a submission batch waits on, placed by waitIndex, with an
 * optional wait stage and value.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object QueueSubmitSemaphoreWaitsTable : Table(name = "queueSubmitSemaphoreWaits") {
    val submissionBatch = reference("submissionBatch", QueueSubmitBatchesTable.submissionBatchId)
    val waitIndex = integer("waitIndex")
    /**
     * A plain nullable integer, not a reference to another table.
     */
    val waitStage = integer("waitStage").nullable()
    val value = long("value").nullable()
    val semaphore = reference("semaphore", SemaphoresTable.semaphoreId).nullable()
}
