/*
 * Maps the cmdMeshTaskRecordings table: one row per recorded mesh task command, keyed by an
 * integer id and linked to its API event and command buffer recording.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * Stores information about recorded mesh task commands.
 */
object CmdMeshTaskRecordingsTable : Table("cmdMeshTaskRecordings") {
  /**
   * Primary key that CmdMeshTaskRecordingInfosTable references.
   */
  val id = integer("id")

  val apiEventId = reference("apiEventId", ApiEventsTable.apiEventId)
  val stateGroupId = integer("stateGroupId")
  val commandBufferRecordingId = reference("commandBufferRecordingId", CommandBufferRecordingsTable.id)
  /**
   * The pass links are nullable, so a row may leave all of them unset.
   */
  val renderPassRecordingId = reference("renderPassRecordingId", RenderPassRecordingsTable.id).nullable()
  val renderSubpassRecordingId = reference("renderSubpassRecordingId", RenderSubpassRecordingsTable.id).nullable()
  val dynamicRenderPassRecordingId = reference("dynamicRenderPassRecordingId", DynamicRenderPassRecordingsTable.id).nullable()

  override val primaryKey = PrimaryKey(id)
}
