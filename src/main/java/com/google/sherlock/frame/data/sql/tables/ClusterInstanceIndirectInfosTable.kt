package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** Table containing structured data for cluster instance indirect info. */
object ClusterInstanceIndirectInfosTable : Table("clusterInstanceIndirectInfos") {
  /**
   * No primary key is declared, so rows are tied to an instance only through this reference.
   */
  val clusterInstance = reference("clusterInstance", ClusterInstancesTable.instanceId)
  val indirectBuffer = reference("indirectBuffer", BuffersTable.bufferId).nullable()
  /**
   * Required even when indirectBuffer is null.
   */
  val indirectBufferOffset = integer("indirectBufferOffset")
}
