/*
 * Exposed definition of the clusterInstances table: each row, keyed by instanceId, links an API
 * event to its command buffer instance and, when set, to its render pass, subpass or dynamic
 * render pass instance.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object ClusterInstancesTable : Table("clusterInstances") {
  val instanceId = integer("instanceId")
  val clusterApiEvent = reference("clusterApiEvent", ApiEventsTable.apiEventId)
  /**
   * Plain integer rather than a reference, so the database enforces no foreign key for it.
   */
  val stateInstance = integer("stateInstance")

  val commandBufferInstance = reference("commandBufferInstance", CommandBufferInstancesTable.instanceId)

  val renderPassInstance =
    reference("renderPassInstance", RenderPassInstancesTable.instanceId).nullable()

  val renderSubpassInstance =
    reference("renderSubpassInstance", RenderSubpassInstancesTable.instanceId).nullable()

  val dynamicRenderPassInstance =
    reference("dynamicRenderPassInstance", DynamicRenderPassInstancesTable.instanceId).nullable()

  override val primaryKey =
    PrimaryKey(instanceId)
}
