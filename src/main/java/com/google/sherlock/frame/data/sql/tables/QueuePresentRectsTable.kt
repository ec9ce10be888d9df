/*
 * Exposed table mapping each queue present to rows holding integer source and destination
 * rectangles.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object QueuePresentRectsTable : Table("queuePresentRects") {
    /**
     * Foreign key to QueuePresentsTable.presentId; nothing here makes it unique, so one present
     * may own several rows.
     */
    val queuePresentId = reference("queuePresentId", QueuePresentsTable.presentId)
    val srcX = integer("srcX")
    val srcY = integer("srcY")
    val srcWidth = integer("srcWidth")
    val srcHeight = integer("srcHeight")
    val dstX = integer("dstX")
    val dstY = integer("dstY")
    val dstWidth = integer("dstWidth")
    val dstHeight = integer("dstHeight")
}
