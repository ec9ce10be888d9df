/*
 * Maps a table of front-face stencil operations per state, each row tied to the API event that
 * recorded it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicStencilOpsFrontTable : Table("stateDynamicStencilOpsFront") {
  val stateId = reference("stateId", StateIdsTable.stateId)
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
  /**
   * The fail, pass and depth-fail columns are foreign keys into VkStencilOpTable, so each must
   * match a value stored there.
   */
  val frontFailOp = reference("frontFailOp", VkStencilOpTable.value)
  val frontPassOp = reference("frontPassOp", VkStencilOpTable.value)
  val frontDepthFailOp = reference("frontDepthFailOp", VkStencilOpTable.value)
  /**
   * Compare op refers to VkCompareOpTable instead of the stencil op table.
   */
  val frontCompareOp = reference("frontCompareOp", VkCompareOpTable.value)

  override val primaryKey = PrimaryKey(stateId)
}
