/*
 * Defines the Exposed table that records clear values per render pass instance and attachment
 * index.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderPassInstanceClearValuesTable : Table("renderPassInstanceClearValues") {
  val renderPassInstance = reference("renderPassInstance", RenderPassInstancesTable.instanceId)


  val attachmentIndex = integer("attachmentIndex")
  /**
   * Color, depth and stencil are each nullable, so a row can leave out the parts that do not
   * apply.
   */
  val clearColor = reference("clearColor", ClearColorsTable.clearColorId).nullable()
  val clearDepth = double("clearDepth").nullable()
  val clearStencil = integer("clearStencil").nullable()
  
}
