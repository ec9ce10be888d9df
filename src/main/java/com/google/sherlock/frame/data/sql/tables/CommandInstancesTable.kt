/*
 * Maps the command instances table, keyed by a caller-supplied instanceId; each row must reference
 * an API event and a command buffer instance.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object CommandInstancesTable : Table("commandInstances") {
  val instanceId = integer("instanceId")
  val commandApiEvent = reference("commandApiEvent", ApiEventsTable.apiEventId)
  val commandBufferInstance = reference("commandBufferInstance", CommandBufferInstancesTable.instanceId)
  /**
   * Nullable, as are the two pass links below it, so a row may carry any combination of the three
   * pass references, including none.
   */
  val renderPassInstance = reference("renderPassInstance", RenderPassInstancesTable.instanceId)
  .nullable()
  val renderSubpassInstance = reference("renderSubpassInstance", RenderSubpassInstancesTable.instanceId)
  .nullable()
  val dynamicRenderPassInstance = reference("dynamicRenderPassInstance", DynamicRenderPassInstancesTable.instanceId)
  .nullable()

  override val primaryKey = PrimaryKey(instanceId)
}
