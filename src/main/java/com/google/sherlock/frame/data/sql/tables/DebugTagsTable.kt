/*
 * Exposed schema for the debugTags table: each row is keyed by tagId and may link to an object
 * type, device and API event, all nullable.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DebugTagsTable : Table("debugTags") {

  val tagId = integer("tagId")
  val tagName = integer("tagName").nullable()
  val tagSize = integer("tagSize").nullable()
  val objectHandle = long("objectHandle").nullable()
  val objectType = reference("objectType", VkObjectTypeTable.value).nullable()
  val device = reference("device", DevicesTable.deviceId).nullable()
  val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId).nullable()


  /**
   * tagId alone is the key, so two rows can't share a tagId.
   */
  override val primaryKey = PrimaryKey(tagId)
}
