package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Table

@StabilityInferred(parameters = 1)
object AccelerationStructureBuildGeometriesTable : Table("accelerationStructureBuildGeometries") {
	/**
	 * With no primary key, nothing rejects two rows sharing the same info id and idx.
	 */
	val accelerationStructureBuildGeometryInfoId = reference("accelerationStructureBuildGeometryInfoId", AccelerationStructureBuildGeometryInfosTable.id)
	val idx = integer("idx")
	@OptIn(UnsupportedVulkanExtension::class)
	val type = reference("type", VkGeometryTypeKHRTable.value)
	val flags = integer("flags") // TODO: Turn this into a reference to bitfield table?
	// the following is a union of the fields - it's fine to have nullable columns
	val triangleDataId = reference("triangleDataId", AccelerationStructureBuildTriangleDatasTable.id).nullable()
	val aabbDataId = reference("aabbDataId", AccelerationStructureBuildAABBDatasTable.id).nullable()
	val instanceDataId = reference("instanceDataId", AccelerationStructureBuildInstanceDatasTable.id).nullable()
	// TODO: Add a primary key
}
