/*
 * Exposed table holding the push constant ranges of a pipeline layout, each identified by
 * rangeIndex and carrying stage flags, offset and size.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object PipelinePushConstantRangesTable : Table("pipelinePushConstantRanges") {
    val pipelineLayout = reference("pipelineLayout", PipelineLayoutsTable.layoutId)
    val rangeIndex = integer("rangeIndex")
    val stageFlags = integer("stageFlags")
    val offset = integer("offset")
    val size = integer("size")
}
