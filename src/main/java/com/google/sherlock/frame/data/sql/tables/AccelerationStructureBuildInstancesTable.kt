/*
 * Exposed table of acceleration-structure build instances keyed by instanceId; the range, geometry
 * and geometry-info tables all reference its instanceId.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object AccelerationStructureBuildInstancesTable : Table("accelerationStructureBuildInstances") {
  val instanceId = integer("instanceId")
  val device = reference("device", DevicesTable.deviceId).nullable()
  val frame = integer("frame").nullable()
  val deferredOperation = reference("deferredOperation", DeferredOperationsTable.operationId).nullable()
  val commandBufferInstance = reference("commandBufferInstance", CommandBufferInstancesTable.instanceId).nullable()
  /**
   * Unlike the device, deferred-operation and command-buffer links, this API event reference is
   * required on every row.
   */
  val buildApiEvent = reference("buildApiEvent", ApiEventsTable.apiEventId)

  override val primaryKey = PrimaryKey(instanceId)
}
