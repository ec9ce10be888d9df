/*
 * Declares clusterInstanceInfos, holding X, Y and Z group counts for a cluster instance; no
 * primary key is declared here.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/** Table containing structured data for cluster instance info. */
object ClusterInstanceInfosTable : Table("clusterInstanceInfos") {
  val clusterInstance = reference("clusterInstance", ClusterInstancesTable.instanceId)
  val groupCountX = integer("groupCountX")
  val groupCountY = integer("groupCountY")
  val groupCountZ = integer("groupCountZ")
}
