/*
 * Exposed table definition for video session rows keyed by integer id. Codec operation, chroma
 * subsampling, bit depths and formats are stored as foreign keys into enum tables rather than as
 * raw integers. Each row links to its creating API event and, optionally, a device and a
 * destroying event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.Table

object VideoSessionsTable : Table("videoSessions") {
  val id: Column<Int> = integer("id")
  val handle = long("handle")
  val deviceId = reference("deviceId", DevicesTable.deviceId).nullable()
  val queueFamilyIndex = integer("queueFamilyIndex")
  val flags = integer("flags")

  val videoCodecOperation =
    reference(
      "videoCodecOperation",
      VkVideoCodecOperationFlagBitsKHRTable.value,
    )
  val chromaSubsampling =
    reference(
      "chromaSubsampling",
      VkVideoChromaSubsamplingFlagBitsKHRTable.value,
    )
  /**
   * Luma and chroma bit depths both reference the same enum table's value column, so one set of
   * enum rows serves both columns.
   */
  val lumaBitDepth =
    reference(
      "lumaBitDepth",
      VkVideoComponentBitDepthFlagBitsKHRTable.value,
    )
  val chromaBitDepth =
    reference(
      "chromaBitDepth",
      VkVideoComponentBitDepthFlagBitsKHRTable.value,
    )

  val pictureFormat = reference("pictureFormat", VkFormatTable.value)
  val maxCodedWidth = integer("maxCodedWidth")
  val maxCodedHeight = integer("maxCodedHeight")
  /**
   * Uses the same format enum table as pictureFormat.
   */
  val referencePictureFormat =
    reference("referencePictureFormat", VkFormatTable.value)
  val maxDpbSlots = integer("maxDpbSlots")
  val maxActiveReferencePictures = integer("maxActiveReferencePictures")
  val stdHeaderVersionName = text("stdHeaderVersionName")
  val stdHeaderVersionSpecVersion = integer("stdHeaderVersionSpecVersion")
  val createApiEventId = reference("createApiEventId", ApiEventsTable.apiEventId)
  /**
   * Nullable, unlike createApiEventId, so a row can be stored without any destroy event.
   */
  val destroyApiEventId =
    reference("destroyApiEventId", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(id)
}
