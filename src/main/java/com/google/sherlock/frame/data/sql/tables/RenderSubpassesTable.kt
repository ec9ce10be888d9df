/*
 * Defines the Exposed table of subpasses per render pass, with flags and a pipeline bind point.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderSubpassesTable : Table("renderSubpasses") {
  /**
   * This is a plain integer, not a reference to RenderPassesTable.
   */
  val renderPass = integer("renderPass")

  val subpassIndex = integer("subpassIndex")
  val flags = integer("flags")
  val pipelineBindPoint = reference("pipelineBindPoint", VkPipelineBindPointTable.value)
  
}
