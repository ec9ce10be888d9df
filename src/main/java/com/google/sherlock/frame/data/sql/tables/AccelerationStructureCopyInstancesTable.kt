/*
 * Exposed table of acceleration-structure copy instances keyed by instanceId. It carries the same
 * optional device, frame, deferred-operation and command-buffer links as the build table.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object AccelerationStructureCopyInstancesTable : Table("accelerationStructureCopyInstances") {
  val instanceId = integer("instanceId")
  val device = reference("device", DevicesTable.deviceId).nullable()
  val frame = integer("frame").nullable()
  val deferredOperation = reference("deferredOperation", DeferredOperationsTable.operationId).nullable()
  val commandBufferInstance = reference("commandBufferInstance", CommandBufferInstancesTable.instanceId).nullable()

  /**
   * Source and destination are each held both as a plain integer and as a long address. All four
   * are nullable, and none is a foreign key.
   */
  val srcAccelerationStructure = integer("srcAccelerationStructure").nullable()
  val dstAccelerationStructure = integer("dstAccelerationStructure").nullable()
  val srcAddress = long("srcAddress").nullable()
  val dstAddress = long("dstAddress").nullable()

  /**
   * Opting in to UnsupportedVulkanExtension is required to reference the copy-mode table.
   */
  @OptIn(UnsupportedVulkanExtension::class)
  val mode = reference("mode", VkCopyAccelerationStructureModeKHRTable.value)
  /**
   * This API event reference is required on every copy row.
   */
  val copyApiEvent = reference("copyApiEvent", ApiEventsTable.apiEventId)

  override val primaryKey = PrimaryKey(instanceId)
}
