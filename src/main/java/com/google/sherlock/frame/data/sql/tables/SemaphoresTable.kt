/*
 * Exposed schema for semaphores, keyed by semaphoreId, which the signal and wait tables reference;
 * rows store handle, device, type, and creating API event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object SemaphoresTable : Table("semaphores") {
  val semaphoreId = integer("semaphoreId")
  val semaphoreHandle = long("semaphoreHandle")
  val device = reference("device", DevicesTable.deviceId).nullable()
  @OptIn(UnsupportedVulkan12::class)
  val semaphoreType = reference("semaphoreType", VkSemaphoreTypeTable.value)
  val initialValue = integer("initialValue").nullable()
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  /**
   * Nullable, unlike createApiEvent, so a row may have no destroy event.
   */
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(semaphoreId)
}
