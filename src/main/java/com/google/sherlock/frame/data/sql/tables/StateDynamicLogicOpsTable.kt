package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL Table for all the [StateDynamicLogicOps]s. */
object StateDynamicLogicOpsTable : Table("stateDynamicLogicOps") {

  /** State id to reference the state */
  val stateId = reference("stateId", StateIdsTable.stateId)

  /** Api event referencing the api event the state was at */
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)

  /** Logic operation */
  val logicOp = reference("logicOp", VkLogicOpTable.value)

  /**
   * Keyed on stateId alone, so each state records one logic operation; apiEvent is not part of the
   * key.
   */
  override val primaryKey = PrimaryKey(stateId)
}
