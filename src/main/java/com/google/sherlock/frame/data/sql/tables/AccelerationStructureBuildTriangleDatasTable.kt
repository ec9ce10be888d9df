package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

internal object AccelerationStructureBuildTriangleDatasTable : Table("accelerationStructureBuildTriangleDatas") {
    val id = integer("id")
    /**
     * Foreign keys into lookup value columns, so vertexFormat and indexType must already exist in
     * VkFormatTable and VkIndexTypeTable.
     */
    val vertexFormat = reference("vertexFormat", VkFormatTable.value)
    val vertexStride = integer("vertexStride")
    val vertexDataAddress = integer("vertexDataAddress")
    val maxVertex = integer("maxVertex")
    val indexType = reference("indexType", VkIndexTypeTable.value)
    val indexDataAddress = integer("indexDataAddress")
    val transformDataAddress = integer("transformDataAddress")

    override val primaryKey = PrimaryKey(id)
}
