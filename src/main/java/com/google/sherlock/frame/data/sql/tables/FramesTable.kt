/*
 * Exposed schema for frames, keyed by frameIndex, each with a required begin api event and an
 * optional end event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object FramesTable : Table("frames") {
  val frameIndex = integer("frameIndex")
  val beginApiEvent = reference("beginApiEvent", ApiEventsTable.apiEventId)
  val endApiEvent = reference("endApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(frameIndex)
}
