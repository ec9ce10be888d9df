/*
 * Defines an Exposed table for vertex input attribute descriptions, holding a location, binding,
 * format and offset for each state id along with its API event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Stores the vertex input attribute descriptions from
 * `vkCmdSetVertexInputEXT`.
 */
@UnsupportedVulkanExtension(
  names = ["VK_EXT_vertex_input_dynamic_state", "VK_EXT_shader_object"],
)
object StateDynamicVertexInputAttributeDescriptionsTable : Table("stateDynamicVertexInputAttributeDescriptions") {
  val stateId = reference("stateId", StateIdsTable.stateId)

  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
  val location = integer("location")
  val binding = integer("binding")
  val format = reference("format", VkFormatTable.value)
  val offset = integer("offset")

  /**
   * With stateId as the only key, each state id holds one attribute row.
   */
  override val primaryKey = PrimaryKey(stateId)
}
