/*
 * Maps a table holding one integer back-face stencil write mask per state, together with the API
 * event that recorded it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicStencilWriteMasksBackTable : Table("stateDynamicStencilWriteMasksBack") {
  val stateId = reference("stateId", StateIdsTable.stateId)
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
  val backWriteMask = integer("backWriteMask")

  /**
   * With stateId as the sole key, a state can hold only one mask row.
   */
  override val primaryKey = PrimaryKey(stateId)
}
