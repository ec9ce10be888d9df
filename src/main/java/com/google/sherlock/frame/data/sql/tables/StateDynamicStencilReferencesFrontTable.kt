/*
 * Maps a table holding one integer front-face stencil reference value per state, together with the
 * API event that recorded it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object StateDynamicStencilReferencesFrontTable :
  Table("stateDynamicStencilReferencesFront") {
  val stateId = reference("stateId", StateIdsTable.stateId)
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
  val frontReference = integer("frontReference")

  /**
   * With stateId as the sole key, a state can hold only one reference row.
   */
  override val primaryKey = PrimaryKey(stateId)
}
