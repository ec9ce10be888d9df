/*
 * Exposed table of the command buffer instances in each submission batch, placed by bufferIndex
 * within the batch.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object QueueSubmitBuffersTable : Table(name = "queueSubmitBuffers") {
    val submissionBatch = reference("submissionBatch", QueueSubmitBatchesTable.submissionBatchId)
    val bufferIndex = integer("bufferIndex")
    /**
     * Nullable, so a buffer position can be stored without a linked instance.
     */
    val commandBufferInstance = reference("commandBufferInstance", CommandBufferInstancesTable.instanceId).nullable()
}
