/*
 * Exposed table of the semaphores a queue present waits on, ordered within each present by
 * waitIndex.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object QueuePresentSemaphoreWaitsTable : Table(name = "queuePresentSemaphoreWaits") {
    val present = reference("present", QueuePresentsTable.presentId)
    val waitIndex = integer("waitIndex")
    /**
     * Nullable, so a wait entry can be kept without a linked semaphore.
     */
    val semaphore = reference("semaphore", SemaphoresTable.semaphoreId).nullable()
}
