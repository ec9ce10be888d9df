/*
 * Declares the Exposed table for sampler Y'CbCr conversion objects, keyed by conversionId, with
 * the captured handle stored as a separate column. Each Vulkan enum column is a foreign key into
 * its value lookup table. A row's lifetime is bounded by a required create API event and an
 * optional destroy API event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object SamplerYcbcrConversionsTable : Table("samplerYcbcrConversions") {
  val conversionId = integer("conversionId")
  /**
   * No unique constraint is declared on this column, so two rows may hold the same handle value.
   */
  val conversionHandle = long("conversionHandle")

  val device = reference("device", DevicesTable.deviceId).nullable()
  val format = reference("format", VkFormatTable.value)
  val ycbcrModel = reference("ycbcrModel", VkSamplerYcbcrModelConversionTable.value)
  val ycbcrRange = reference("ycbcrRange", VkSamplerYcbcrRangeTable.value)
  /**
   * The four component swizzles are separate columns that all reference VkComponentSwizzleTable.
   */
  val componentR = reference("componentR", VkComponentSwizzleTable.value)
  val componentG = reference("componentG", VkComponentSwizzleTable.value)
  val componentB = reference("componentB", VkComponentSwizzleTable.value)
  val componentA = reference("componentA", VkComponentSwizzleTable.value)
  val xChromaOffset = reference("xChromaOffset", VkChromaLocationTable.value)
  val yChromaOffset = reference("yChromaOffset", VkChromaLocationTable.value)
  val chromaFilter = reference("chromaFilter", VkFilterTable.value)
  val forcedExplicitReconstruction = reference("forcedExplicitReconstruction", VkBool32Table.value)

  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  /**
   * This column is nullable, unlike createApiEvent, so a row can be stored before any destroy
   * event is linked.
   */
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(conversionId)
}
