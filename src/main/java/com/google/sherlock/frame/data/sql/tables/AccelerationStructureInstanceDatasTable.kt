/*
 * Exposed schema for the accelerationStructureInstanceDatas table: one row per dataId, holding an
 * address and a foreign key into VkBool32Table's value column.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object AccelerationStructureInstanceDatasTable : Table("accelerationStructureInstanceDatas") {
    val dataId = integer("dataId")
    val dataAddress = long("dataAddress")
    val arrayOfPointers = reference("arrayOfPointers", VkBool32Table.value)

    override val primaryKey = PrimaryKey(dataId)
}
