/*
 * Exposed table of submission batches keyed by submissionBatchId; batchIndex orders batches
 * sharing a submission, and buffer and semaphore tables reference submissionBatchId.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object QueueSubmitBatchesTable : Table(name = "queueSubmitBatches") {
    val submissionBatchId = integer("submissionBatchId")
    val batchIndex = integer("batchIndex")
    val submission = reference("submission", QueueSubmitsTable.submissionId)

    override val primaryKey = PrimaryKey(submissionBatchId)
}
