/*
 * Exposed table of geometries, grouped by build instance and infoIndex, with nullable links to the
 * triangle, AABB and instance data tables.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object AccelerationStructureGeometriesTable : Table("accelerationStructureGeometries") {
  val accelerationStructureBuildInstance =
      reference("accelerationStructureBuildInstance", AccelerationStructureBuildInstancesTable.instanceId)
  val infoIndex = integer("infoIndex")

  val geometryIndex = integer("geometryIndex")
  @OptIn(UnsupportedVulkanExtension::class)
  val geometryType = reference("geometryType", VkGeometryTypeKHRTable.value)
  /**
   * The flags are stored as a raw integer, not as a reference.
   */
  val geometryFlags = integer("geometryFlags")

  /**
   * All three data links are nullable, and the table itself does not tie them to geometryType.
   */
  val triangleData = reference("triangleData", AccelerationStructureTriangleDatasTable.dataId).nullable()
  val aabbData = reference("aabbData", AccelerationStructureAABBDatasTable.dataId).nullable()
  val instanceData = reference("instanceData", AccelerationStructureInstanceDatasTable.dataId).nullable()
}
