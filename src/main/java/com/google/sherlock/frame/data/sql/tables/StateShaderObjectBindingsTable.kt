package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Stores the links between the currently bound `vkShaderObjectEXT_T` and
 * `VkShaderStageFlagBits` as defined in
 * `vkCmdBindShadersEXT`.
 */
@UnsupportedVulkanExtension(names = ["VK_EXT_shader_object"])
object StateShaderObjectBindingsTable : Table("stateShaderObjectBindings") {
  val stateId = reference("stateId", StateIdsTable.stateId)
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
  /**
   * stage references a single VkShaderStageFlagBits lookup value.
   */
  val stage = reference("stage", VkShaderStageFlagBitsTable.value)
  /**
   * shader must match an existing ShaderObjectsTable objectId.
   */
  val shader = reference("shader", ShaderObjectsTable.objectId)

  override val primaryKey = PrimaryKey(stateId)
}
