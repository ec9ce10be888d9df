/*
 * Maps the cmdDrawRecordings table, keyed by an integer id that the draw info and indirect-info
 * tables reference. Each row links a draw to its API event and command buffer recording.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Stores information about a recorded draw command.
 */
object CmdDrawRecordingsTable : Table("cmdDrawRecordings") {
  val id = integer("id")

  val apiEventId = reference("apiEventId", ApiEventsTable.apiEventId)
  val stateGroupId = integer("stateGroupId")
  val commandBufferRecordingId = reference("commandBufferRecordingId", CommandBufferRecordingsTable.id)
  /**
   * All three pass links are nullable, so a row may set none, one or several of them; the schema
   * does not choose among them.
   */
  val renderPassRecordingId = reference("renderPassRecordingId", RenderPassRecordingsTable.id).nullable()
  val renderSubpassRecordingId = reference("renderSubpassRecordingId", RenderSubpassRecordingsTable.id).nullable()
  val dynamicRenderPassRecordingId = reference("dynamicRenderPassRecordingId", DynamicRenderPassRecordingsTable.id).nullable()

  /**
   * Stored as a nullable integer, not a boolean column.
   */
  val isIndexed = integer("isIndexed").nullable()

  override val primaryKey = PrimaryKey(id)
}
