/*
 * Declares an Exposed table of per-dispatch group counts along X, Y and Z, tied to
 * DispatchInstancesTable rows by a foreign key.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL table for the dispatchInstanceInfos trace. */
object DispatchInstanceInfosTable : Table("dispatchInstanceInfos") {
  val dispatchInstance = reference("dispatchInstance", DispatchInstancesTable.instanceId)
  val groupCountX = integer("groupCountX").nullable()
  val groupCountY = integer("groupCountY").nullable()
  val groupCountZ = integer("groupCountZ").nullable()
}
