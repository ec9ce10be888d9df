/*
 * Exposed definition of inheritance infos keyed by infoId, which
 * commandBufferInstances.inheritanceInfo references, holding render pass, subpass, framebuffer and
 * query settings.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object CommandBufferInheritanceInfosTable : Table("commandBufferInheritanceInfos") {
  val infoId = integer("infoId")
  /**
   * Render pass and framebuffer may be null, while subpassIndex is not nullable and needs a value.
   */
  val renderPass = reference("renderPass", RenderPassesTable.passId).nullable()
  val subpassIndex = integer("subpassIndex")
  val framebuffer = reference("framebuffer", FramebuffersTable.framebufferId).nullable()
  val occlusionQueryEnable = reference("occlusionQueryEnable", VkBool32Table.value)
  val queryFlags = integer("queryFlags")
  val pipelineStatisticsFlags = integer("pipelineStatisticsFlags")

  override val primaryKey = PrimaryKey(infoId)
}
