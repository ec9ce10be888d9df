package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL Table for all the [StateDynamicFrontFaces]s. */
object StateDynamicFrontFacesTable : Table("stateDynamicFrontFaces") {

  /** State id to reference the state */
  val stateId = reference("stateId", StateIdsTable.stateId)

  /** Api event referencing the api event the state was at */
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)

  /** Front face */
  val frontFace = reference("frontFace", VkFrontFaceTable.value)

  /**
   * Keyed on stateId alone, so each state records one front face; apiEvent is not part of the key.
   */
  override val primaryKey = PrimaryKey(stateId)
}
