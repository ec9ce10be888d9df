/*
 * Exposed table definition with one row per acceleration-structure build geometry info, keyed by
 * an integer id. Each row points to its parent build, resolves type and mode through Vulkan enum
 * lookup tables, and names the acceleration structures read from and written to.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Table

@StabilityInferred(parameters = 1)
object AccelerationStructureBuildGeometryInfosTable : Table("accelerationStructureBuildGeometryInfos") {
	val id = integer("id")
	val accelerationStructureBuildId = reference("accelerationStructureBuildId", AccelerationStructureBuildsTable.id)
	val idx = integer("idx")
	@OptIn(UnsupportedVulkanExtension::class)
	val type = reference("type", VkAccelerationStructureTypeKHRTable.value)
	val flags = integer("flags") // TODO: Turn this into a reference to bitfield table?
	@OptIn(UnsupportedVulkanExtension::class)
	val mode = reference("mode", VkBuildAccelerationStructureModeKHRTable.value)
	/**
	 * The source structure is nullable so a row can exist without one, while the destination is
	 * always required.
	 */
	val srcAccelerationStructureId = reference("srcAccelerationStructureId", AccelerationStructuresTable.structureId).nullable()
	val dstAccelerationStructureId = reference("dstAccelerationStructureId", AccelerationStructuresTable.structureId)
	val scratchDataAddress = long("scratchDataAddress")
	override val primaryKey = PrimaryKey(id)
}
