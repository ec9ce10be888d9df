/*
 * Maps the shaderObjects table with Exposed, one row per objectId, linking each shader object to
 * its device, stage and code-type lookup rows and to the API events that created and destroyed it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ShaderObjectsTable : Table("shaderObjects") {
  val objectId = integer("objectId")
  val objectHandle = long("objectHandle")
  val device = reference("device", DevicesTable.deviceId).nullable()
  val flags = integer("flags")
  val stage = reference("stage", VkShaderStageFlagBitsTable.value)
  /**
   * Plain integer rather than a lookup reference, because nextStage is a stage bitmask that can
   * combine several stages.
   */
  val nextStage = integer("nextStage")
  @OptIn(UnsupportedVulkanExtension::class)
  val codeType = reference("codeType", VkShaderCodeTypeEXTTable.value)
  val codeSize = integer("codeSize")
  val entryPointName = text("entryPointName").nullable()
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  /**
   * Nullable, so a row can exist before any destroy event is linked.
   */
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

  /**
   * Keyed by objectId, so objectHandle values need not be unique.
   */
  override val primaryKey = PrimaryKey(objectId)
}
