/*
 * Exposed schema for framebuffers: a 64-bit handle, an optional device and render pass, flags,
 * dimensions, and create and destroy api events; attachments are stored in framebufferAttachments.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object FramebuffersTable : Table("framebuffers") {
  val framebufferId = integer("framebufferId")
  val framebufferHandle = long("framebufferHandle")
  val device = reference("device", DevicesTable.deviceId).nullable()
  val flags = integer("flags")
  val renderPass = reference("renderPass", RenderPassesTable.passId).nullable()
  val width = integer("width")
  val height = integer("height")
  val layers = integer("layers")
  /**
   * Required, while destroyApiEvent may be null.
   */
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(framebufferId)
}
