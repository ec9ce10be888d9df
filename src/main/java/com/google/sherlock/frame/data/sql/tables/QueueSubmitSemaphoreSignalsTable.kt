/*
 * Exposed table of the semaphores a submission batch signals, placed by signalIndex within the
 * batch.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object QueueSubmitSemaphoreSignalsTable : Table(name = "queueSubmitSemaphoreSignals") {
    val submissionBatch = reference("submissionBatch", QueueSubmitBatchesTable.submissionBatchId)
    val signalIndex = integer("signalIndex")
    /**
     * Nullable, so a signal can be stored without a value.
     */
    val value = long("value").nullable()
    val semaphore = reference("semaphore", SemaphoresTable.semaphoreId).nullable()
}
