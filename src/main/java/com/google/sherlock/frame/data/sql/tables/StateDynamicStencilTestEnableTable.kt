/*
 * Defines an Exposed table that holds one stencil test enable flag for each state id, along with
 * the API event that set it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Stores the stencil test enable state from `vkCmdSetStencilTestEnable`.
 */
@UnsupportedVulkan13(extensions = ["VK_EXT_extended_dynamic_state", "VK_EXT_shader_object"])
object StateDynamicStencilTestEnableTable : Table("stateDynamicStencilTestEnable") {
  val stateId = reference("stateId", StateIdsTable.stateId)
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
  /**
   * A foreign key into VkBool32Table's value column, not a plain boolean.
   */
  val stencilTestEnable = reference("stencilTestEnable", VkBool32Table.value)

  override val primaryKey = PrimaryKey(stateId)
}
