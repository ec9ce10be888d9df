/*
 * Defines an Exposed table that records, for each state id, the front-face stencil fail, pass and
 * depth-fail operations and the compare operation, along with the API event that set them.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Stores the front-facing stencil operations from `vkCmdSetStencilOp`.
 */
@UnsupportedVulkan13(extensions = ["VK_EXT_extended_dynamic_state", "VK_EXT_shader_object"])
object StateDynamicStencilOpsFrontTable : Table("stateDynamicStencilOpsFront") {
  val stateId = reference("stateId", StateIdsTable.stateId)
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
  val frontFailOp = reference("frontFailOp", VkStencilOpTable.value)
  val frontPassOp = reference("frontPassOp", VkStencilOpTable.value)
  val frontDepthFailOp = reference("frontDepthFailOp", VkStencilOpTable.value)
  val frontCompareOp = reference("frontCompareOp", VkCompareOpTable.value)

  /**
   * Keying on stateId alone allows at most one row per state id.
   */
  override val primaryKey = PrimaryKey(stateId)
}
