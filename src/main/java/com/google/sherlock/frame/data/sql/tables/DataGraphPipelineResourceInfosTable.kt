/*
 * Exposed table of resource slots for a data-graph row, each addressed by descriptor set, binding
 * and array element.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DataGraphPipelineResourceInfosTable : Table("dataGraphPipelineResourceInfos") {
    val dataGraphPipelineInfoId = reference("dataGraphPipelineInfoId", DataGraphPipelineInfosTable.id)
    val idx = integer("idx")
    val descriptorSet = integer("descriptorSet")
    val binding = integer("binding")
    val arrayElement = integer("arrayElement")
}
