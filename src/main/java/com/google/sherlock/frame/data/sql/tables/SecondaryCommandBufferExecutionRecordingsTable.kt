/*
 * Maps secondary command buffer execution rows to an Exposed table keyed by integer id, linking
 * each row by foreign keys to command buffer, render pass, subpass and API event tables.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Exposed schema for the record of secondary command buffer executions in the tool.
 */
object SecondaryCommandBufferExecutionRecordingsTable : Table("secondaryCommandBufferExecutionRecordings") {
  val id = integer("id")
  /**
   * All parent links are nullable, so a row may carry any subset of them.
   */
  val parentCommandBufferRecordingId = reference("parentCommandBufferRecordingId", CommandBufferRecordingsTable.id).nullable()
  val parentRenderPassRecordingId = reference("parentRenderPassRecordingId", RenderPassRecordingsTable.id).nullable()
  val parentRenderSubpassRecordingId = reference("parentRenderSubpassRecordingId", RenderSubpassRecordingsTable.id).nullable()
  /**
   * Plain integer column without a foreign key constraint.
   */
  val parentDynamicRenderPassRecordingId = integer("parentDynamicRenderPassRecordingId").nullable()
  val secondaryCommandBufferRecordingId = reference("secondaryCommandBufferRecordingId", CommandBufferRecordingsTable.id).nullable()
  val idx = integer("idx")
  /**
   * Not nullable, so every row must reference an existing API event.
   */
  val apiEventId = reference("apiEventId", ApiEventsTable.apiEventId)
  val beginStateGroupId = integer("beginStateGroupId")
  val endStateGroupId = integer("endStateGroupId")

  /**
   * Only id is keyed; idx has no uniqueness rule here.
   */
  override val primaryKey = PrimaryKey(id)
}
