/*
 * Records each execution of a secondary command buffer, keyed by executionId and tied to the API
 * event that caused it. The parent command buffer, render pass and subpass instances are nullable
 * foreign keys, so any of them may be absent. The dynamic render pass parent and the begin/end
 * state instances are plain integers without foreign keys.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object SecondaryCommandBufferExecutionsTable : Table("secondaryCommandBufferExecutions") {
  val executionId = integer("executionId")

  val parentCommandBufferInstance =
    reference("parentCommandBufferInstance", CommandBufferInstancesTable.instanceId).nullable()
  val parentRenderPassInstance =
    reference("parentRenderPassInstance", RenderPassInstancesTable.instanceId).nullable()
  val parentRenderSubpassInstance =
    reference("parentRenderSubpassInstance", RenderSubpassInstancesTable.instanceId).nullable()
  /**
   * Unlike the other parent columns, this one is not a reference, so no foreign key checks it.
   */
  val parentDynamicRenderPassInstance = integer("parentDynamicRenderPassInstance").nullable()

  val secondaryCommandBufferInstance =
    reference("secondaryCommandBufferInstance", CommandBufferInstancesTable.instanceId).nullable()

  /**
   * This is a plain required integer that is stored with each execution row.
   */
  val executionIndex = integer("executionIndex")
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)

  /**
   * The begin and end state instances are bare integers, so the database does not check them
   * against any table.
   */
  val beginStateInstance = integer("beginStateInstance")
  val endStateInstance = integer("endStateInstance")

  override val primaryKey = PrimaryKey(executionId)
}
