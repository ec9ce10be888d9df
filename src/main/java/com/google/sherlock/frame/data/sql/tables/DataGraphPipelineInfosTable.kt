/*
 * Exposed table that links each integer data-graph id to a row in the pipelines table.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object DataGraphPipelineInfosTable : Table("dataGraphPipelineInfos") {
    val id = integer("id")
    val pipelineId = reference("pipelineId", PipelinesTable.pipelineId)

    override val primaryKey = PrimaryKey(id)
}
