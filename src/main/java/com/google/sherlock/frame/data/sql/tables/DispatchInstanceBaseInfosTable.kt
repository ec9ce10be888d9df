/*
 * Declares an Exposed table of optional base group coordinates, each row tied by a foreign key to
 * a dispatch instance.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL table for the dispatchInstanceBaseInfos trace. */
object DispatchInstanceBaseInfosTable : Table("dispatchInstanceBaseInfos") {
  val dispatchInstance = reference("dispatchInstance", DispatchInstancesTable.instanceId)
  /**
   * Each axis is nullable on its own, so X, Y and Z may be absent independently.
   */
  val baseGroupX = integer("baseGroupX").nullable()
  val baseGroupY = integer("baseGroupY").nullable()
  val baseGroupZ = integer("baseGroupZ").nullable()
}
