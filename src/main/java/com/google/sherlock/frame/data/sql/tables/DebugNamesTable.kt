/*
 * Maps the debug names table keyed by nameId; every other column is nullable, and objectType is a
 * foreign key into VkObjectTypeTable's value column rather than a free integer.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DebugNamesTable : Table("debugNames") {
  val nameId = integer("nameId")
  val objectName  = text("objectName").nullable()
  val objectHandle  = long("objectHandle").nullable()
  val objectType = reference("objectType", VkObjectTypeTable.value).nullable()
  val device  = reference("device", DevicesTable.deviceId).nullable()
  val apiEvent  = reference("apiEvent", ApiEventsTable.apiEventId).nullable()

  override val primaryKey = PrimaryKey(nameId)
}
