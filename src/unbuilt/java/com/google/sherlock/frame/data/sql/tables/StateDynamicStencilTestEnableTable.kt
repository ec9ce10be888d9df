/*
 * Maps a table holding one stencil test enable flag per state, together with the API event that
 * recorded it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicStencilTestEnableTable :
  Table("stateDynamicStencilTestEnable") {
  val stateId = reference("stateId", StateIdsTable.stateId)
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
  /**
   * The flag is a foreign key into VkBool32Table, not a plain boolean column.
   */
  val stencilTestEnable = reference("stencilTestEnable", VkBool32Table.value)

  override val primaryKey = PrimaryKey(stateId)
}
