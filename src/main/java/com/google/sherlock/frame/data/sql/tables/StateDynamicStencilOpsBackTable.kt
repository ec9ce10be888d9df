/*
 * Maps a table of back-face stencil operations per state, each row tied to the API event that
 * recorded it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicStencilOpsBackTable : Table("stateDynamicStencilOpsBack") {
  val stateId = reference("stateId", StateIdsTable.stateId)
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
  /**
   * The fail, pass and depth-fail columns are foreign keys into VkStencilOpTable, so each must
   * match a value stored there.
   */
  val backFailOp = reference("backFailOp", VkStencilOpTable.value)
  val backPassOp = reference("backPassOp", VkStencilOpTable.value)
  val backDepthFailOp = reference("backDepthFailOp", VkStencilOpTable.value)
  /**
   * Compare op refers to VkCompareOpTable instead of the stencil op table.
   */
  val backCompareOp = reference("backCompareOp", VkCompareOpTable.value)

  override val primaryKey = PrimaryKey(stateId)
}
