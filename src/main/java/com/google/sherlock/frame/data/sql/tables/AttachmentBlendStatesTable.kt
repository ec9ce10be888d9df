/*
 * Exposed mapping of attachmentBlendStates: one row per color attachment, with its blend factor,
 * op and enable columns declared as references into the value columns of the Vk lookup tables.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Blend state of each color attachment of a graphics pipeline, keyed directly by the pipeline and
 * listed in sortOrder. No primary key is declared.
 */
object AttachmentBlendStatesTable : Table("attachmentBlendStates") {
  /**
   * References PipelinesTable.pipelineId; the rows of one pipeline are ordered by sortOrder.
   */
  val pipeline = reference("pipeline", PipelinesTable.pipelineId)
  val sortOrder = integer("sortOrder")
  val attachment = integer("attachment")
  /**
   * Holds a VkBool32Table value, not a Kotlin Boolean.
   */
  val blendEnable = reference("blendEnable", VkBool32Table.value)
  val srcColorBlendFactor = reference("srcColorBlendFactor", VkBlendFactorTable.value)
  val dstColorBlendFactor = reference("dstColorBlendFactor", VkBlendFactorTable.value)
  val colorBlendOp = reference("colorBlendOp", VkBlendOpTable.value)
  val srcAlphaBlendFactor = reference("srcAlphaBlendFactor", VkBlendFactorTable.value)
  val dstAlphaBlendFactor = reference("dstAlphaBlendFactor", VkBlendFactorTable.value)
  val alphaBlendOp = reference("alphaBlendOp", VkBlendOpTable.value)
  /**
   * Raw VkColorComponentFlags mask, checked against no lookup table.
   */
  val colorWriteMask = integer("colorWriteMask")
}
