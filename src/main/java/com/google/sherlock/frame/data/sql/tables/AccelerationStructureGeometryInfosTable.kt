/*
 * Exposed table of per-info build settings for a build instance. Its type and mode columns
 * reference Vulkan enum tables, and it declares no primary key.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

/**
 * This class-level opt-in covers both enum references below.
 */
@OptIn(UnsupportedVulkanExtension::class)
object AccelerationStructureGeometryInfosTable : Table("accelerationStructureGeometryInfos") {
  val accelerationStructureBuildInstance =
      reference("accelerationStructureBuildInstance", AccelerationStructureBuildInstancesTable.instanceId)
  val infoIndex = integer("infoIndex")
  val type = reference("type", VkAccelerationStructureTypeKHRTable.value)
  val flags = integer("flags")
  val mode = reference("mode", VkBuildAccelerationStructureModeKHRTable.value)
  /**
   * The source structure is optional, while the destination and scratch address are required.
   */
  val srcAccelerationStructure = integer("srcAccelerationStructure").nullable()
  val dstAccelerationStructure = integer("dstAccelerationStructure")
  val scratchDataAddress = long("scratchDataAddress")
}
