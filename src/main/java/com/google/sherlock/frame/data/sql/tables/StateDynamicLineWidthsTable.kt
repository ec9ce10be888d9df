package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL Table for all the [StateDynamicLineWidths]s. */
object StateDynamicLineWidthsTable : Table("stateDynamicLineWidths") {

  /** State id to reference the state */
  val stateId = reference("stateId", StateIdsTable.stateId)

  /** Api event referencing the api event the state was at */
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)

  /** Line width */
  val lineWidth = float("lineWidth")

  /**
   * Keyed on stateId alone, so each state records exactly one line width row at most.
   */
  override val primaryKey = PrimaryKey(stateId)
}
