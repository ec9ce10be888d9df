/*
 * Declares the Exposed table for samplers, keyed by samplerId, with the captured handle in its own
 * column. Filter, mipmap, address, compare and border settings reference their Vulkan enum lookup
 * tables, and boolean settings reference VkBool32Table. Creation and optional destruction are tied
 * to rows in ApiEventsTable, as in the other object tables.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object SamplersTable : Table("samplers") {
  val samplerId = integer("samplerId")
  val samplerHandle = long("samplerHandle")

  val device = reference("device", DevicesTable.deviceId).nullable()
  /**
   * Flags are kept as a raw integer with no lookup reference.
   */
  val flags = integer("flags")
  val magFilter = reference("magFilter", VkFilterTable.value)
  val minFilter = reference("minFilter", VkFilterTable.value)
  val mipmapMode = reference("mipmapMode", VkSamplerMipmapModeTable.value)
  /**
   * Each axis (U, V, W) has its own column, and all three reference the same lookup table.
   */
  val addressModeU = reference("addressModeU", VkSamplerAddressModeTable.value)
  val addressModeV = reference("addressModeV", VkSamplerAddressModeTable.value)
  val addressModeW = reference("addressModeW", VkSamplerAddressModeTable.value)
  /**
   * The bias, anisotropy and LOD bounds are stored as floats directly, not as references.
   */
  val mipLodBias = float("mipLodBias")
  val anisotropyEnable = reference("anisotropyEnable", VkBool32Table.value)
  val maxAnisotropy = float("maxAnisotropy")
  val compareEnable = reference("compareEnable", VkBool32Table.value)
  /**
   * This column is nullable while compareEnable is required, so a row can record the enable flag
   * with no compare operation.
   */
  val compareOp = reference("compareOp", VkCompareOpTable.value).nullable()
  val minLod = float("minLod")
  val maxLod = float("maxLod")
  val borderColor = reference("borderColor", VkBorderColorTable.value).nullable()
  val unnormalizedCoordinates = reference("unnormalizedCoordinates", VkBool32Table.value)

  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(samplerId)
}
