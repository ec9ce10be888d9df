package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL Table for all the [StateDynamicDepthBias]s. */
object StateDynamicDepthBiasTable : Table("stateDynamicDepthBias") {

  /** State id to reference the state */
  val stateId = reference("stateId", StateIdsTable.stateId)

  /** Api event referencing the api event the state was at */
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)

  /** Depth bias constant factor */
  val constantFactor = float("constantFactor")

  /** Depth bias clamp */
  val clamp = float("clamp")

  /** Depth bias slope factor */
  val slopeFactor = float("slopeFactor")

  /** Depth bias representation */
  @OptIn(UnsupportedVulkanExtension::class)
  val representation = reference("representation", VkDepthBiasRepresentationEXTTable.value)

  /** Depth bias exact */
  val exact = reference("exact", VkBool32Table.value)

  /**
   * Keyed on stateId alone, so each state holds one row carrying all five bias values together,
   * and a second insert for that state is rejected.
   */
  override val primaryKey = PrimaryKey(stateId)
}
