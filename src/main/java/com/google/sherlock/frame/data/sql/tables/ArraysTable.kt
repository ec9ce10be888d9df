/*
 * Declares the arrays table, keyed by arrayId; arrayMembers rows point back here for their
 * elements.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** Table containing arrays. */
object ArraysTable : Table("arrays") {
  val arrayId = integer("arrayId")
  val arrayType = text("arrayType")

  override val primaryKey = PrimaryKey(arrayId)
}
