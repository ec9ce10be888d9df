/*
 * Defines the Exposed table of subpass dependencies per render pass, storing all fields as plain
 * integers.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderSubpassDependenciesTable : Table("renderSubpassDependencies") {
  /**
   * This is not declared as a reference, and the table has no primary key.
   */
  val renderPass = integer("renderPass")

  val srcSubpassIndex = integer("srcSubpassIndex")
  val dstSubpassIndex = integer("dstSubpassIndex")
  val srcStageMask = integer("srcStageMask")
  val dstStageMask = integer("dstStageMask")
  val srcAccessMask = integer("srcAccessMask")
  val dstAccessMask = integer("dstAccessMask")

  val dependencyFlags= integer("dependencyFlags")
  
}
