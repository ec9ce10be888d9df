/*
 * Exposed schema for accelerationStructureTriangleDatas, keyed by dataId. Vertex format and index
 * type are foreign keys into VkFormatTable and VkIndexTypeTable, while the vertex, index and
 * transform addresses are plain longs.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object AccelerationStructureTriangleDatasTable : Table("accelerationStructureTriangleDatas") {
    val dataId = integer("dataId")
    val vertexFormat = reference("vertexFormat", VkFormatTable.value)
    val vertexStride = integer("vertexStride")
    val vertexDataAddress = long("vertexDataAddress")
    val maxVertex = integer("maxVertex")
    val indexType = reference("indexType", VkIndexTypeTable.value)
    val indexDataAddress = long("indexDataAddress")
    val transformDataAddress = long("transformDataAddress")

    override val primaryKey = PrimaryKey(dataId)
}
