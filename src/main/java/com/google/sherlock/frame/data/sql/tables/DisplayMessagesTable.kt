package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL table for the display messages trace. */
object DisplayMessagesTable : Table("displayMessages") {
  val messageId = integer("messageId")
  /**
   * Foreign key to FramesTable.frameIndex, so the referenced frame must exist there.
   */
  val frame = reference("frame", FramesTable.frameIndex)
  val message = text("message")

  override val primaryKey = PrimaryKey(messageId)
}
