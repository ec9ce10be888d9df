/*
 * Exposed table of the swapchains each queue present targets, with the image index presented on
 * each.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object QueuePresentSwapchainsTable : Table(name = "queuePresentSwapchains") {
    val present = reference("present", QueuePresentsTable.presentId)
    /**
     * Nullable, so a row may keep its imageIndex with no linked swapchain.
     */
    val swapchain = reference("swapchain", SwapchainsTable.swapchainId).nullable()
    val imageIndex = integer("imageIndex")
}
