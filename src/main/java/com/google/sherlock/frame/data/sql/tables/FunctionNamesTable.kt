/*
 * Exposed schema mapping integer nameId keys to function name text.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object FunctionNamesTable : Table("functionNames") {
  val nameId = integer("nameId")
  val functionName = text("functionName")

  override val primaryKey = PrimaryKey(nameId)
}
