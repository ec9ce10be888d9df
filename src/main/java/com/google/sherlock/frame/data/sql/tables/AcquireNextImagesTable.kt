/*
 * Exposed schema for acquireNextImages, one row per acquireId. Each row links a swapchain, a frame
 * and the API event of the acquire.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object AcquireNextImagesTable : Table("acquireNextImages") {
    val acquireId = integer("acquireId")
    val swapchain = reference("swapchain", SwapchainsTable.swapchainId)
    /**
     * Fence instance and semaphore are both nullable, so an acquire may reference either, both or
     * neither.
     */
    val fenceInstance = reference("fenceInstance", FenceInstancesTable.instanceId).nullable()
    val semaphore = reference("semaphore", SemaphoresTable.semaphoreId).nullable()
    val frame = reference("frame", FramesTable.frameIndex)
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)

    override val primaryKey = PrimaryKey(acquireId)
}
