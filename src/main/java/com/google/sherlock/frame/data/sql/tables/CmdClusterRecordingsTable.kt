/*
 * Defines the parent table for cluster recordings, keyed by an integer id that the cluster info
 * and indirect-info tables reference, with links to an API event and a command buffer recording.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

// Represents recorded cluster commands.
object CmdClusterRecordingsTable : Table("cmdClusterRecordings") {
  val id = integer("id")
  val apiEventId = reference("apiEventId", ApiEventsTable.apiEventId)
  /**
   * A plain integer rather than a reference, so no foreign key constrains it.
   */
  val stateGroupId = integer("stateGroupId")
  val commandBufferRecordingId = reference("commandBufferRecordingId", CommandBufferRecordingsTable.id)

  /**
   * These three render pass links are nullable, so a recording row may belong to none of them.
   */
  val renderPassRecordingId = reference("renderPassRecordingId", RenderPassRecordingsTable.id).nullable()
  val renderSubpassRecordingId = reference("renderSubpassRecordingId", RenderSubpassRecordingsTable.id).nullable()
  val dynamicRenderPassRecordingId = reference("dynamicRenderPassRecordingId", DynamicRenderPassRecordingsTable.id).nullable()

  override val primaryKey = PrimaryKey(id)
}
