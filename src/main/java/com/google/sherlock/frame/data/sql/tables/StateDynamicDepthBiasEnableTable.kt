package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL Table for all the [StateDynamicDepthBiasEnable]s. */
object StateDynamicDepthBiasEnableTable : Table("stateDynamicDepthBiasEnable") {

  /** State id to reference the state */
  val stateId = reference("stateId", StateIdsTable.stateId)

  /** Api event referencing the api event the state was at */
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)

  /** Depth bias enable */
  val depthBiasEnable = reference("depthBiasEnable", VkBool32Table.value)

  /**
   * Keyed on stateId alone, so a state has at most one depth bias enable row whatever its
   * apiEvent.
   */
  override val primaryKey = PrimaryKey(stateId)
}
