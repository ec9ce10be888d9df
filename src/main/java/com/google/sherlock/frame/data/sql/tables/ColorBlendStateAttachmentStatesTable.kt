/*
 * Exposed definition of per-attachment color blend settings: each row belongs to one
 * colorBlendStates row and holds one attachment's blend factors, blend ops, write mask and
 * enables, with enum and boolean values stored as foreign keys into lookup tables.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object ColorBlendStateAttachmentStatesTable : Table("colorBlendStateAttachmentStates") {
  val colorBlendState = reference("colorBlendState", ColorBlendStatesTable.stateId)
  /**
   * No primary key is declared here, so nothing in this definition makes the state and index pair
   * unique.
   */
  val attachmentIndex = integer("attachmentIndex")
  val blendEnable = reference("blendEnable", VkBool32Table.value)
  val srcColorBlendFactor = reference("srcColorBlendFactor", VkBlendFactorTable.value)
  val dstColorBlendFactor = reference("dstColorBlendFactor", VkBlendFactorTable.value)
  val colorBlendOp = reference("colorBlendOp", VkBlendOpTable.value)
  val srcAlphaBlendFactor = reference("srcAlphaBlendFactor", VkBlendFactorTable.value)
  val dstAlphaBlendFactor = reference("dstAlphaBlendFactor", VkBlendFactorTable.value)
  val alphaBlendOp = reference("alphaBlendOp", VkBlendOpTable.value)
  /**
   * Kept as a raw integer bitmask rather than a lookup reference.
   */
  val colorWriteMask = integer("colorWriteMask")
  val colorWriteEnable = reference("colorWriteEnable", VkBool32Table.value)
}
