/*
 * Maps the debug labels table, keyed by a caller-supplied labelId. Every other column is nullable,
 * so a row can fill in only the links that apply: a command buffer instance or queue, begin and
 * end pass instances of three kinds, and begin and end API events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DebugLabelsTable : Table("debugLabels") {
  val labelId = integer("labelId")
  val labelName  = text("labelName").nullable()
  /**
   * The four colour components are separate nullable floats, so a missing colour is stored as four
   * NULLs.
   */
  val colorR  = float("colorR").nullable()
  val colorG  = float("colorG").nullable()
  val colorB  = float("colorB").nullable()
  val colorA  = float("colorA").nullable()
  val commandBufferInstance = reference("commandBufferInstance", CommandBufferInstancesTable.instanceId).nullable()
  val beginRenderPassInstance = reference("beginRenderPassInstance", RenderPassInstancesTable.instanceId).nullable()
  val beginRenderSubpassInstance = reference("beginRenderSubpassInstance", RenderSubpassInstancesTable.instanceId).nullable()
  val beginDynamicRenderPassInstance = reference("beginDynamicRenderPassInstance", DynamicRenderPassInstancesTable.instanceId).nullable()
  /**
   * End references target the same tables as the begin references above, but nothing in the schema
   * ties them together, so each may differ or be null on its own.
   */
  val endRenderPassInstance = reference("endRenderPassInstance", RenderPassInstancesTable.instanceId).nullable()
  val endRenderSubpassInstance = reference("endRenderSubpassInstance", RenderSubpassInstancesTable.instanceId).nullable()
  val endDynamicRenderPassInstance = reference("endDynamicRenderPassInstance", DynamicRenderPassInstancesTable.instanceId).nullable()
  val queue = reference("queue", QueuesTable.queueId).nullable()
  val beginApiEvent = reference("beginApiEvent", ApiEventsTable.apiEventId).nullable()
  val endApiEvent = reference("endApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(labelId)
}
