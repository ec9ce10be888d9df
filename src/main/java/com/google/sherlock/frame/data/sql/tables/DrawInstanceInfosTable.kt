/*
 * Exposed table holding the vertex, index and instance ranges of each referenced draw instance.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DrawInstanceInfosTable : Table("drawInstanceInfos") {
    val drawInstance = reference("drawInstance", DrawInstancesTable.instanceId)

    val vertexCount = integer("vertexCount").nullable()
    val firstVertex = integer("firstVertex").nullable()
    val vertexOffset = integer("vertexOffset").nullable()

    val indexCount = integer("indexCount").nullable()
    val firstIndex = integer("firstIndex").nullable()

    /**
     * Instance count and first instance are not nullable, unlike the vertex and index columns, so
     * every row must supply both.
     */
    val instanceCount = integer("instanceCount")
    val firstInstance = integer("firstInstance")
}
