/*
 * Exposed table linking a pipeline to its library pipelines; both columns reference
 * pipelines.pipelineId.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object PipelineLibrariesTable : Table("pipelineLibraries") {
    val pipeline = reference("pipeline", PipelinesTable.pipelineId)
    val libraryPipeline = reference("libraryPipeline", PipelinesTable.pipelineId)
}
