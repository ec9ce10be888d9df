/*
 * Exposed schema for fenceInstances rows, each tying an optional fence to optional init, wait and
 * reset api events.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object FenceInstancesTable : Table("fenceInstances") {
  val instanceId = integer("instanceId")
  val fence = reference("fence", FencesTable.fenceId).nullable()
  val initApiEvent = reference("initApiEvent", ApiEventsTable.apiEventId).nullable()
  val waitApiEvent = reference("waitApiEvent", ApiEventsTable.apiEventId).nullable()
  val resetApiEvent = reference("resetApiEvent", ApiEventsTable.apiEventId).nullable()

  /**
   * instanceId has no autoIncrement, so each insert must supply its own unique value.
   */
  override val primaryKey = PrimaryKey(instanceId)
}
