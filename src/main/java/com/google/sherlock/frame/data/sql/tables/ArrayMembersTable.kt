/*
 * Stores each array element as a row, pointing to its parent array and ordered by memberIndex.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** Table containing array members. */
object ArrayMembersTable : Table("arrayMembers") {
  val array = reference("array", ArraysTable.arrayId)
  val memberIndex = integer("memberIndex")
  val memberType = text("memberType")
  /**
   * Null allowed for members without a value.
   */
  val memberValue = text("memberValue").nullable()
}
