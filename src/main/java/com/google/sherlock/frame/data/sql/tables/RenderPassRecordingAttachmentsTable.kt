/*
 * Declares an Exposed SQL table that links each render pass recording to image views, with an
 * integer idx on every row.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

internal object RenderPassRecordingAttachmentsTable : Table("renderPassRecordingAttachments") {
  val renderPassRecordingId: Column<Int> = reference("renderPassRecordingId", RenderPassRecordingsTable.id)
  val idx: Column<Int> = integer("idx")
  /**
   * Points at the viewId column of ImageViewsTable.
   */
  val imageViewId: Column<Int> = reference("imageViewId", ImageViewsTable.viewId)
}
