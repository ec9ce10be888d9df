/*
 * Exposed table of instance-data rows keyed by integer id, each holding a data address and a flag
 * resolved through the VkBool32 lookup table.
 */
package com.google.sherlock.frame.data.sql.tables

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.exposed.v1.core.Table

@StabilityInferred(parameters = 1)
object AccelerationStructureBuildInstanceDatasTable : Table("accelerationStructureBuildInstanceDatas") {
	val id = integer("id")
	val dataAddress = long("dataAddress")
	val arrayOfPointers = reference("arrayOfPointers", VkBool32Table.value)
	override val primaryKey = PrimaryKey(id)
}
