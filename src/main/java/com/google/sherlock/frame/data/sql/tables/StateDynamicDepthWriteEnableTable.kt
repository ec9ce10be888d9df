package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL Table for all the [StateDynamicDepthWriteEnable]s. */
object StateDynamicDepthWriteEnableTable : Table("stateDynamicDepthWriteEnable") {

  /** State id to reference the state */
  val stateId = reference("stateId", StateIdsTable.stateId)

  /** Api event referencing the api event the state was at */
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)

  /** Depth write enable */
  val depthWriteEnable = reference("depthWriteEnable", VkBool32Table.value)

  /**
   * Keyed on stateId alone, so a state has at most one depth write enable row whatever its
   * apiEvent.
   */
  override val primaryKey = PrimaryKey(stateId)
}
