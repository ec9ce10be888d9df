/*
 * Defines the table of indirect commands layouts, one row per layout keyed by local id. Each row
 * links to its device, its pipeline layout and the API events that created and destroyed it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object IndirectCommandsLayoutsTable : Table("indirectCommandsLayouts") {
  val id = integer("id") // The local id
  val handle = long("handle") // The runtime handle
  val deviceId = reference("deviceId", DevicesTable.deviceId).nullable() // The Device it was created from
  val flags = integer("flags")
  val shaderStages = integer("shaderStages")
  val indirectStride = integer("indirectStride")
  /**
   * Nullable, so a layout can be stored with no pipeline layout.
   */
  val pipelineLayoutId = reference("pipelineLayoutId", PipelineLayoutsTable.layoutId).nullable()
  val tokenCount = integer("tokenCount")
  val createApiEventId = reference("createApiEventId", ApiEventsTable.apiEventId)
  /**
   * Nullable, unlike the required createApiEventId, so a row can exist with no destroy event.
   */
  val destroyApiEventId = reference("destroyApiEventId", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(id)
}
