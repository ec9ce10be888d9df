/*
 * Maps the Exposed table of AABB data rows, each row holding an integer id, a 64-bit data address
 * and an integer stride.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Table

@StabilityInferred(parameters = 1)
object AccelerationStructureBuildAABBDatasTable : Table("accelerationStructureBuildAABBDatas") {
	/**
	 * Key targeted by AccelerationStructureBuildGeometriesTable.aabbDataId.
	 */
	val id = integer("id")
	val dataAddress = long("dataAddress")
	val stride = integer("stride")
	/**
	 * With id as the primary key, the database rejects a second row that has the same id.
	 */
	override val primaryKey = PrimaryKey(id)
}
