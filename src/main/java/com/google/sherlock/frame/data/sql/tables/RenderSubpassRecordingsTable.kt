/*
 * Exposed table recording each subpass of a recorded render pass, linking it to its parent
 * recording, its subpass contents value and the API events that begin and end it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object RenderSubpassRecordingsTable : Table(name = "renderSubpassRecordings") {

  val id = integer("id")

  val renderPassRecordingId =
    reference("renderPassRecordingId", RenderPassRecordingsTable.id)

  val idx = integer("idx")

  val contents = reference("contents", VkSubpassContentsTable.value)

  val beginApiEventId =
    reference("beginApiEventId", ApiEventsTable.apiEventId)

  /**
   * This is null when a row has no ending API event linked.
   */
  val endApiEventId =
    reference("endApiEventId", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(id)

}
