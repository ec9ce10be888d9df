/*
 * Exposed table for pipelines keyed by pipelineId, which the stage, dynamic state, color
 * attachment format and library tables all reference. Each pipeline row links to an optional
 * device, layout and render pass, and to the API event that created it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object PipelinesTable : Table("pipelines") {
    val pipelineId = integer("pipelineId")
    val pipelineHandle = long("pipelineHandle")
    val pipelineType = text("pipelineType")
    val device = reference("device", DevicesTable.deviceId).nullable()
    
    val flags = integer("flags")
    /**
     * References pipelineId in this same table, so a pipeline row can name another pipeline row as
     * its base.
     */
    val basePipeline = reference("basePipeline", pipelineId).nullable()
    val pipelineLayout = reference("pipelineLayout", PipelineLayoutsTable.layoutId).nullable()
    val renderPass = reference("renderPass", RenderPassesTable.passId).nullable()
    val viewMask = integer("viewMask").nullable()
    
    val depthAttachmentFormat = reference("depthAttachmentFormat", VkFormatTable.value).nullable()
    val stencilAttachmentFormat = reference("stencilAttachmentFormat", VkFormatTable.value).nullable()
    
    val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
    val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

    override val primaryKey = PrimaryKey(pipelineId)
}
