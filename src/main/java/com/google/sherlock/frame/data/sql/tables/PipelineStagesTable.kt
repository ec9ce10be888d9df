/*
 * Exposed table recording each shader stage of a pipeline by stageIndex, with its stage value,
 * flags, optional shader module and entry point name.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object PipelineStagesTable : Table("pipelineStages") {
    val pipeline = reference("pipeline", PipelinesTable.pipelineId)
    val stageIndex = integer("stageIndex")
    val flags = integer("flags")
    val stage = reference("stage", VkShaderStageFlagBitsTable.value)
    val shaderModule = reference("shaderModule", ShaderModulesTable.moduleId).nullable()
    val entryPointName = text("entryPointName")
}
