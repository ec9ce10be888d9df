/*
 * Defines an Exposed table for vertex input binding descriptions, holding a binding index, stride
 * and input rate for each state id along with its API event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Stores the vertex input binding descriptions from
 * `vkCmdSetVertexInputEXT`.
 */
@UnsupportedVulkanExtension(
  names = ["VK_EXT_vertex_input_dynamic_state", "VK_EXT_shader_object"],
)
object StateDynamicVertexInputBindingDescriptionsTable : Table("stateDynamicVertexInputBindingDescriptions") {
  val stateId = reference("stateId", StateIdsTable.stateId)

  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
  val binding = integer("binding")
  val stride = integer("stride")
  val inputRate = reference("inputRate", VkVertexInputRateTable.value)

  /**
   * Keyed on stateId alone, so each state id maps to one binding row.
   */
  override val primaryKey = PrimaryKey(stateId)
}
