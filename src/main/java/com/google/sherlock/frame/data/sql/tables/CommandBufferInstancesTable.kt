/*
 * Exposed definition of one recording of a command buffer, keyed by instanceId, pointing at its
 * commandBuffers row and at the API events that began, ended or reset it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object CommandBufferInstancesTable : Table("commandBufferInstances") {
  val instanceId = integer("instanceId")
  val commandBuffer = reference("commandBuffer", CommandBuffersTable.bufferId)
  val flags = integer("flags")
  val inheritanceInfo =
    reference("inheritanceInfo", CommandBufferInheritanceInfosTable.infoId).nullable()

  val beginApiEvent = reference("beginApiEvent", ApiEventsTable.apiEventId)
  /**
   * End and reset events are nullable, so a begun recording can be stored before either happens.
   */
  val endApiEvent = reference("endApiEvent", ApiEventsTable.apiEventId).nullable()
  val resetApiEvent = reference("resetApiEvent", ApiEventsTable.apiEventId).nullable()
  val endStateInstance = integer("endStateInstance").nullable()

  override val primaryKey = PrimaryKey(instanceId)
}
