/*
 * Defines the Exposed table describing how each subpass of a render pass uses each attachment.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderSubpassAttachmentReferencesTable : Table("renderSubpassAttachmentReferences") {
  /**
   * This is a plain integer, not a foreign key, and the table declares no primary key.
   */
  val renderPass = integer("renderPass")

  val subpassIndex = integer("subpassIndex")

  val attachmentIndex = integer("attachmentIndex")

  /**
   * Each layout column references VkImageLayoutTable and is nullable, so a row can leave unused
   * roles empty.
   */
  val inputLayout = reference("inputLayout", VkImageLayoutTable.value).nullable()
  val colorLayout = reference("colorLayout", VkImageLayoutTable.value).nullable()
  val resolveLayout = reference("resolveLayout", VkImageLayoutTable.value).nullable()
  val depthStencilLayout = reference("depthStencilLayout", VkImageLayoutTable.value).nullable()
  /**
   * Unlike the layouts, the preserve flag is required and refers to VkBool32Table.
   */
  val preserveAttachment = reference("preserveAttachment", VkBool32Table.value)
  
}
