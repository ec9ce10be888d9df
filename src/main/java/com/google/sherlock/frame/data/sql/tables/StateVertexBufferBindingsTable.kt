package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Stores the vertex buffer bindings and strides as defined in
 * `vkCmdBindVertexBuffers` and
 * `vkCmdBindVertexBuffers2`.
 */
object StateVertexBufferBindingsTable : Table("stateVertexBufferBindings") {
  /** Tracks the state objects being updated by this binding. */
  val stateId = reference("stateId", StateIdsTable.stateId)

  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
  val binding = integer("binding")
  val buffer = reference("buffer", BuffersTable.bufferId)
  /**
   * 64-bit to hold VkDeviceSize byte offsets.
   */
  val offset = long("offset")
  /**
   * Nullable because vkCmdBindVertexBuffers passes no sizes or strides, and
   * vkCmdBindVertexBuffers2 may omit them.
   */
  val size = long("size").nullable()
  val stride = long("stride").nullable()

  override val primaryKey = PrimaryKey(stateId)
}
