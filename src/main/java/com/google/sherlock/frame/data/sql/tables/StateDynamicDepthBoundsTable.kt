package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL Table for all the [StateDynamicDepthBounds]s. */
object StateDynamicDepthBoundsTable : Table("stateDynamicDepthBounds") {

  /** State id to reference the state */
  val stateId = reference("stateId", StateIdsTable.stateId)

  /** Api event referencing the api event the state was at */
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)

  /** Minimum depth bounds */
  val minDepthBounds = float("minDepthBounds")

  /** Maximum depth bounds */
  val maxDepthBounds = float("maxDepthBounds")

  /**
   * Keyed on stateId alone, so min and max bounds for a state live in a single row, never split.
   */
  override val primaryKey = PrimaryKey(stateId)
}
