/*
 * Maps the queuePresentSwapchainRegions SQL table for Exposed queries, with each row holding
 * integer columns for a region's owner id, origin, size and layer.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object QueuePresentSwapchainRegionsTable : Table("queuePresentSwapchainRegions") {
    /**
     * This is a plain integer column, and the table declares no reference, index or primary key.
     */
    val queuePresentSwapchainId = integer("queuePresentSwapchainId")
    val x = integer("x")
    val y = integer("y")
    val width = integer("width")
    val height = integer("height")
    val layer = integer("layer")
}
