/*
 * Declares the Exposed schema for the images table, keyed by imageId. It holds an image's
 * dimensions and settings as plain integers or as references to enum lookup tables. Creation and
 * destruction link to rows in ApiEventsTable.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ImagesTable : Table("images") {
  val imageId = integer("imageId")
  val imageHandle = long("imageHandle")
  val device = reference("device", DevicesTable.deviceId).nullable()
  /**
   * Both device and swapchain are nullable, so an image row may reference either, both or neither.
   */
  val swapchain = reference("swapchain", SwapchainsTable.swapchainId).nullable()
  val flags = integer("flags").nullable()
  val imageType = reference("imageType", VkImageTypeTable.value)
  val format = reference("format", VkFormatTable.value)
  val width = integer("width")
  val height = integer("height")
  val depth = integer("depth")
  val mipLevels = integer("mipLevels")
  val layers = integer("layers")
  val sampleCount = integer("sampleCount")
  val tiling = reference("tiling", VkImageTilingTable.value)
  val usage = integer("usage")
  val sharing = reference("sharing", VkSharingModeTable.value)
  val initialLayout = reference("initialLayout", VkImageLayoutTable.value)
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()
  override val primaryKey = PrimaryKey(imageId)
}
