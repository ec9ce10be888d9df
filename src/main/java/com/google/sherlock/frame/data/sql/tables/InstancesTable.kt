/*
 * Declares the instances table keyed by instanceId, with the creating API event required and the
 * destroying one optional.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object InstancesTable : Table("instances") {
  val instanceId = integer("instanceId")
  val instanceHandle = long("instanceHandle")
  val flags = integer("flags")
  /**
   * The application, engine and API version fields are all nullable, so a row can be stored when
   * any of them is absent.
   */
  val applicationName = text("applicationName").nullable()
  val applicationVersion = integer("applicationVersion").nullable()
  val engineName = text("engineName").nullable()
  val engineVersion = integer("engineVersion").nullable()
  val apiVersion = integer("apiVersion").nullable()
  val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
  val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()
  override val primaryKey = PrimaryKey(instanceId)
}
