/*
 * Exposed schema for one depth/stencil state row per captured state, tied to a pipeline. The
 * enum-like fields are foreign keys into lookup tables, while masks, references and depth bounds
 * are stored as raw numbers.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Fixed-function depth/stencil parameters for a specific pipeline.
 */
object DepthStencilStatesTable : Table("depthStencilStates") {
  val stateId = integer("stateId")
  /**
   * Not marked unique, so the schema itself does not limit a pipeline to one row.
   */
  val pipeline = reference("pipeline", PipelinesTable.pipelineId)

  // Global Settings
  val flags = integer("flags")

  /**
   * Boolean flags are foreign keys into VkBool32Table, so only values listed there can be stored.
   */
  val depthTestEnable = reference("depthTestEnable", VkBool32Table.value)
  val depthWriteEnable = reference("depthWriteEnable", VkBool32Table.value)
  val depthCompareOp = reference("depthCompareOp", VkCompareOpTable.value)

  val depthBoundsTestEnable = reference("depthBoundsTestEnable", VkBool32Table.value)
  val stencilTestEnable = reference("stencilTestEnable", VkBool32Table.value)

  // Front Face Stencil State
  val frontFailOp = reference("frontFailOp", VkStencilOpTable.value)
  val frontPassOp = reference("frontPassOp", VkStencilOpTable.value)
  val frontDepthFailOp = reference("frontDepthFailOp", VkStencilOpTable.value)
  val frontCompareOp = reference("frontCompareOp", VkCompareOpTable.value)

  /**
   * Plain signed 32-bit columns hold these masks and the reference value.
   */
  val frontCompareMask = integer("frontCompareMask")
  val frontWriteMask = integer("frontWriteMask")
  val frontReference = integer("frontReference")

  // Back Face Stencil State
  val backFailOp = reference("backFailOp", VkStencilOpTable.value)
  val backPassOp = reference("backPassOp", VkStencilOpTable.value)
  val backDepthFailOp = reference("backDepthFailOp", VkStencilOpTable.value)
  val backCompareOp = reference("backCompareOp", VkCompareOpTable.value)

  val backCompareMask = integer("backCompareMask")
  val backWriteMask = integer("backWriteMask")
  val backReference = integer("backReference")

  // Depth Bounds
  val minDepthBounds = float("minDepthBounds")
  val maxDepthBounds = float("maxDepthBounds")

  override val primaryKey = PrimaryKey(stateId)
}
