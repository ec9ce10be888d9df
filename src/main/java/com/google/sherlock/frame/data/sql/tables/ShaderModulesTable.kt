/*
 * Exposed schema for shader modules keyed by moduleId, recording handle, optional device, code
 * size, and the API events creating and, if present, destroying each module.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object ShaderModulesTable : Table("shaderModules") {
  val moduleId = integer("moduleId")
  val moduleHandle = long("moduleHandle")
  val device = reference("device", DevicesTable.deviceId).nullable()
  val codeSize = integer("codeSize")
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(moduleId)
}
