/*
 * Exposed schema linking each framebuffer to its attachments by attachmentIndex, with image view
 * and attachment info references that may each be null.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object FramebufferAttachmentsTable : Table("framebufferAttachments") {
  val framebuffer = reference("framebuffer", FramebuffersTable.framebufferId)
  val attachmentIndex = integer("attachmentIndex")
  val imageView = reference("imageView", ImageViewsTable.viewId).nullable()
  val attachmentInfo = reference("attachmentInfo", FramebufferAttachmentInfosTable.infoId).nullable()
}
