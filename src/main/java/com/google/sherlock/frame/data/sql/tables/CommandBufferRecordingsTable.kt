/*
 * Exposed table of command buffer recordings, keyed by integer id, where each row points to its
 * command buffer and holds the begin info flags and optional inheritance info. Foreign keys tie it
 * to the API events that began, ended or reset the recording.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object CommandBufferRecordingsTable : Table("commandBufferRecordings") {
  val id = integer("id")
  val commandBufferId = reference("commandBufferId", CommandBuffersTable.bufferId)

  val flags = integer("flags") // vkCommandBufferBeginInfo.flags
  val commandBufferInheritanceInfoId =
    reference(
        "commandBufferInheritanceInfoId",
        CommandBufferInheritanceInfosTable.infoId
      )
      .nullable()

  /* API events */
  val beginApiEventId = reference("beginApiEventId", ApiEventsTable.apiEventId)
  /**
   * The end event, the reset event and the end state group may all be null, while the begin event
   * is required.
   */
  val endApiEventId = reference("endApiEventId", ApiEventsTable.apiEventId).nullable()
  val resetApiEventId =
    reference("resetApiEventId", ApiEventsTable.apiEventId).nullable()

  /* State at the end of the recording */
  val endStateGroupId = integer("endStateGroupId").nullable()

  override val primaryKey = PrimaryKey(id)
}
