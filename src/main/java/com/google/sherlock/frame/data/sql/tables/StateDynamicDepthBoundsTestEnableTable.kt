package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL Table for all the [StateDynamicDepthBoundsTestEnable]s. */
object StateDynamicDepthBoundsTestEnableTable : Table("stateDynamicDepthBoundsTestEnable") {

  /** State id to reference the state */
  val stateId = reference("stateId", StateIdsTable.stateId)

  /** Api event referencing the api event the state was at */
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)

  /** Depth bounds test enable */
  val depthBoundsTestEnable = reference("depthBoundsTestEnable", VkBool32Table.value)

  /**
   * Keyed on stateId alone, so a second row for the same state is rejected even with another
   * apiEvent.
   */
  override val primaryKey = PrimaryKey(stateId)
}
