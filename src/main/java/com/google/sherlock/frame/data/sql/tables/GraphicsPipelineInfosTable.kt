/*
 * Exposed schema for graphicsPipelineInfos: each row belongs to one pipeline and points at
 * separate tables for vertex input, input assembly, tessellation, viewport, rasterization,
 * multisample, depth stencil and color blend state.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object GraphicsPipelineInfosTable : Table("graphicsPipelineInfos") {
  val infoId = integer("infoId")
  val pipeline = reference("pipeline", PipelinesTable.pipelineId)
  val libraryFlags = integer("libraryFlags")
  val subpassIndex = integer("subpassIndex")
  /**
   * All eight state references are nullable, so a row can omit any subset of them, and readers
   * must handle null for each one.
   */
  val vertexInputState = reference("vertexInputState", VertexInputStatesTable.stateId).nullable()
  val inputAssemblyState = reference("inputAssemblyState", InputAssemblyStatesTable.stateId).nullable()
  val tessellationState = reference("tessellationState", TessellationStatesTable.stateId).nullable()
  val viewportState = reference("viewportState", ViewportStatesTable.stateId).nullable()
  val rasterizationState = reference("rasterizationState", RasterizationStatesTable.stateId).nullable()
  val multisampleState = reference("multisampleState", MultisampleStatesTable.stateId).nullable()
  val depthStencilState = reference("depthStencilState", DepthStencilStatesTable.stateId).nullable()
  val colorBlendState = reference("colorBlendState", ColorBlendStatesTable.stateId).nullable()

  override val primaryKey = PrimaryKey(infoId)
}
