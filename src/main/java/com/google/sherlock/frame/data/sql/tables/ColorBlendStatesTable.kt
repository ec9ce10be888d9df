/*
 * Exposed definition of colorBlendStates, one row per stateId and tied to a pipeline;
 * per-attachment rows in colorBlendStateAttachmentStates point back at stateId.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object ColorBlendStatesTable : Table("colorBlendStates") {
  val stateId = integer("stateId")
  val pipeline = reference("pipeline", PipelinesTable.pipelineId)
  val flags = integer("flags")
  val logicOpEnable = reference("logicOpEnable", VkBool32Table.value)
  /**
   * Nullable, so a state row can carry no logic op at all.
   */
  val logicOp = reference("logicOp", VkLogicOpTable.value).nullable()
  val blendConstantsR = float("blendConstantsR")
  val blendConstantsG = float("blendConstantsG")
  val blendConstantsB = float("blendConstantsB")
  val blendConstantsA = float("blendConstantsA")

  override val primaryKey = PrimaryKey(stateId)
}
