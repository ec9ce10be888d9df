/*
 * Exposed definition of allocated command buffers keyed by bufferId, storing the 64-bit handle,
 * level, and the API events that allocated and freed each buffer.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object CommandBuffersTable : Table("commandBuffers") {
  val bufferId = integer("bufferId")
  val bufferHandle = long("bufferHandle")
  val device = reference("device", DevicesTable.deviceId).nullable()
  /**
   * Plain nullable integer, so no foreign key is declared for the pool.
   */
  val commandPool = integer("commandPool").nullable()
  val level = reference("level", VkCommandBufferLevelTable.value)
  val allocateApiEvent = reference("allocateApiEvent", ApiEventsTable.apiEventId)
  val freeApiEvent = reference("freeApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(bufferId)
}
