/*
 * Exposed table for accelerationStructureAABBDatas, keyed by dataId, where each row stores an
 * address and a stride.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object AccelerationStructureAABBDatasTable : Table("accelerationStructureAABBDatas") {
  val dataId = integer("dataId")
  val dataAddress = long("dataAddress")
  val stride = integer("stride")
  override val primaryKey = PrimaryKey(dataId)
}
