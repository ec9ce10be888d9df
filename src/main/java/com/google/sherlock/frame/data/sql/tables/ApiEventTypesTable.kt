/*
 * Declares the apiEventTypes table, keyed by typeId, which apiEvents rows reference to name their
 * API.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** Table containing API event types. */
object ApiEventTypesTable : Table("apiEventTypes") {
  val typeId = integer("typeId")
  val apiName = text("apiName")

  override val primaryKey = PrimaryKey(typeId)
}
