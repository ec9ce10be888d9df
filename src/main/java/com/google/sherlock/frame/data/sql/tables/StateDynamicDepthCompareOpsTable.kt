package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL Table for all the [StateDynamicDepthCompareOps]s. */
object StateDynamicDepthCompareOpsTable : Table("stateDynamicDepthCompareOps") {

  /** State id to reference the state */
  val stateId = reference("stateId", StateIdsTable.stateId)

  /** Api event referencing the api event the state was at */
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)

  /** Depth compare operation */
  val depthCompareOp = reference("depthCompareOp", VkCompareOpTable.value)

  /**
   * Keyed on stateId alone, so each state records one depth compare operation; apiEvent is not
   * part of the key.
   */
  override val primaryKey = PrimaryKey(stateId)
}
