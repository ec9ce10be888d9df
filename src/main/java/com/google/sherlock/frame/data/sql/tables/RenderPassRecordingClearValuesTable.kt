/*
 * Exposed schema for clear values recorded per attachment; each row is tied to a render pass
 * recording by foreign key.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderPassRecordingClearValuesTable : Table("renderPassRecordingClearValues") {
    val renderPassRecordingId = reference("renderPassRecordingId", RenderPassRecordingsTable.id)
    val attachmentIndex = integer("attachmentIndex")
    /**
     * The color points into UnionColorsTable, and color, depth and stencil may each be null on
     * their own.
     */
    val clearColorId = reference("clearColorId", UnionColorsTable.id).nullable()
    val clearDepth = float("clearDepth").nullable()
    val clearStencil = integer("clearStencil").nullable()
}
