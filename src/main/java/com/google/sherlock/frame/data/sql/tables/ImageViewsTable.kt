/*
 * Declares the Exposed schema for the imageViews table, with one row per image view keyed by
 * viewId. Its foreign keys tie each view to an optional device and image, to the format and
 * swizzle lookup tables, and to the API events that created and destroyed it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ImageViewsTable : Table("imageViews") {
  val viewId = integer("viewId")
  val viewHandle = long("viewHandle")
  val device = reference("device", DevicesTable.deviceId).nullable()
  val flags = integer("flags")
  val image = reference("image", ImagesTable.imageId).nullable()
  val viewType = integer("viewType")
  val format = reference("format", VkFormatTable.value)
  /**
   * All four component columns reference the same VkComponentSwizzleTable.value column, one per
   * channel.
   */
  val componentR = reference("componentR", VkComponentSwizzleTable.value)
  val componentG = reference("componentG", VkComponentSwizzleTable.value)
  val componentB = reference("componentB", VkComponentSwizzleTable.value)
  val componentA = reference("componentA", VkComponentSwizzleTable.value)
  val subresourceRangeAspectMask = integer("subresourceRangeAspectMask")
  val subresourceRangeBaseMipLevel = integer("subresourceRangeBaseMipLevel")
  val subresourceRangeLevelCount = integer("subresourceRangeLevelCount")
  val subresourceRangeBaseLayer = integer("subresourceRangeBaseLayer")
  val subresourceRangeLayerCount = integer("subresourceRangeLayerCount")
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  /**
   * Unlike createApiEvent, this column is nullable, so a view row may have no destroy event.
   */
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()
  override val primaryKey = PrimaryKey(viewId)
}
