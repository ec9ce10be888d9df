/*
 * Declares the Exposed table schema for rendering attachments, one row per attachmentId. It holds
 * an optional image view and an optional resolve image view, each with a required layout, plus
 * load/store ops and clear values; the enum-valued columns are foreign keys into their lookup
 * tables.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderingAttachmentsTable : Table("renderingAttachments") {
  val attachmentId = integer("attachmentId")

  val imageView = reference("imageView", ImageViewsTable.viewId).nullable()
  /**
   * The layout is required even though imageView may be null.
   */
  val imageLayout = reference("imageLayout", VkImageLayoutTable.value)

  /**
   * This is a plain integer, not a reference, so no lookup table constrains its values.
   */
  val resolveMode = integer("resolveMode")
  val resolveImageView = reference("resolveImageView", ImageViewsTable.viewId).nullable()
  val resolveImageLayout = reference("resolveImageLayout", VkImageLayoutTable.value)

  val loadOp = reference("loadOp", VkAttachmentLoadOpTable.value)
  val storeOp = reference("storeOp", VkAttachmentStoreOpTable.value)
  /**
   * The clear colour is a row in ClearColorsTable, while depth and stencil clear values are stored
   * inline.
   */
  val clearColor = reference("clearColor", ClearColorsTable.clearColorId)
  val clearDepth = float("clearDepth")
  val clearStencil = integer("clearStencil")

  override val primaryKey = PrimaryKey(attachmentId)
}
