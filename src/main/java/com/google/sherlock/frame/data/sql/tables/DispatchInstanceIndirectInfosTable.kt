/*
 * Declares an Exposed table that links a dispatch instance to an optional indirect buffer and an
 * offset within it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** SQL table for the dispatchInstanceIndirectInfos trace. */
object DispatchInstanceIndirectInfosTable : Table("dispatchInstanceIndirectInfos") {
  val dispatchInstance = reference("dispatchInstance", DispatchInstancesTable.instanceId)
  val indirectBuffer = reference("indirectBuffer", BuffersTable.bufferId).nullable()
  /**
   * Stored as a 32-bit integer column, separate from the buffer reference.
   */
  val indirectBufferOffset = integer("indirectBufferOffset").nullable()
}
