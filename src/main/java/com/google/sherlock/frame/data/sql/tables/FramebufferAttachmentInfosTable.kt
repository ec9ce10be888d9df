/*
 * Exposed schema for framebufferAttachmentInfos, holding flags, width, height, layer count and
 * usage as plain integers; framebufferAttachments rows point here through attachmentInfo.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object FramebufferAttachmentInfosTable : Table("framebufferAttachmentInfos") {
  val infoId = integer("infoId")
  val flags = integer("flags")
  val width = integer("width")
  val height = integer("height")
  val layers = integer("layers")
  val usage = integer("usage")

  override val primaryKey = PrimaryKey(infoId)
}
