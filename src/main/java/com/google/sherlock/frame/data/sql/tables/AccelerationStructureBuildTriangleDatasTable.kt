/*
 * Maps triangle geometry rows for acceleration structure builds through Exposed, with vertex
 * format and index type stored as foreign keys into enum value tables.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object AccelerationStructureBuildTriangleDatasTable : Table("accelerationStructureBuildTriangleDatas") {
    val id = integer("id")
    val vertexFormat = reference("vertexFormat", VkFormatTable.value)
    val vertexStride = integer("vertexStride")
    /**
     * Addresses are kept as raw 64-bit longs, not as references to other tables.
     */
    val vertexDataAddress = long("vertexDataAddress")
    val maxVertex = integer("maxVertex")
    val indexType = reference("indexType", VkIndexTypeTable.value)
    val indexDataAddress = long("indexDataAddress")
    val transformDataAddress = long("transformDataAddress")

    override val primaryKey = PrimaryKey(id)
}
