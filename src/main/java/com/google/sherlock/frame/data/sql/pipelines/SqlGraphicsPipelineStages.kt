/*
 * Reads the shader stages of one graphics pipeline from the SQL database and turns each one into a
 * typed stage object. getStages joins pipeline stages to shader modules for the module handle and
 * to the stage flag lookup table for the stage name. It filters on the pipeline, sorts by
 * stageIndex and maps each row through createState, all in one suspending transaction. Rows whose
 * stage cannot be turned into a vertex, fragment or geometry shader are dropped instead of causing
 * a failure.
 */
package com.google.sherlock.frame.data.sql.pipelines

import com.google.sherlock.frame.data.sql.tables.PipelineStagesTable
import com.google.sherlock.frame.data.sql.tables.ShaderModulesTable
import com.google.sherlock.frame.data.sql.tables.VkShaderStageFlagBitsTable
import com.google.sherlock.frame.pipelines.stages.FragmentShader
import com.google.sherlock.frame.pipelines.stages.GeometryShader
import com.google.sherlock.frame.pipelines.stages.GraphicsPipelineStage
import com.google.sherlock.frame.pipelines.stages.VertexShader
import com.google.sherlock.frame.vulkan.flags.VkShaderStageFlagBits
import org.jetbrains.exposed.v1.core.ResultRow
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

object SqlGraphicsPipelineStages {
    suspend fun getStages(
        database: Database,
        pipeline: Int,
    ): List<GraphicsPipelineStage> =
        suspendTransaction(database) {
            // Inner joins drop stages that have no matching shader module or stage value. Because
            // the rows are sorted by stageIndex ascending and mapNotNull keeps order, the list
            // follows stage order with the skipped rows removed.
            PipelineStagesTable
                .innerJoin(
                    ShaderModulesTable,
                    { PipelineStagesTable.shaderModule },
                    { moduleId },
                ).innerJoin(
                    VkShaderStageFlagBitsTable,
                    { PipelineStagesTable.stage },
                    { value },
                ).select(
                    VkShaderStageFlagBitsTable.valueName,
                    ShaderModulesTable.moduleHandle,
                    PipelineStagesTable.entryPointName,
                ).where { PipelineStagesTable.pipeline.eq(pipeline) }
                .orderBy(PipelineStagesTable.stageIndex to SortOrder.ASC)
                .mapNotNull(::createState)
        }

    /**
     * firstOrNull over the enum entries returns null for an unknown stage name, where valueOf
     * would throw.
     */
    private fun createState(resultRow: ResultRow): GraphicsPipelineStage? {
        val shaderStage =
            VkShaderStageFlagBits.entries
                .firstOrNull {
                    it.name == resultRow[VkShaderStageFlagBitsTable.valueName]
                } ?: return null

        val shaderModule = resultRow[ShaderModulesTable.moduleHandle]
        val entryPoint = resultRow[PipelineStagesTable.entryPointName]

        // Any other VkShaderStageFlagBits entry gives null, so getStages leaves that row out.
        return when (shaderStage) {
            VkShaderStageFlagBits.VK_SHADER_STAGE_VERTEX_BIT ->
                VertexShader(
                    handle = shaderModule,
                    entryPoint = entryPoint,
                )

            VkShaderStageFlagBits.VK_SHADER_STAGE_FRAGMENT_BIT ->
                FragmentShader(
                    handle = shaderModule,
                    entryPoint = entryPoint,
                )

            VkShaderStageFlagBits.VK_SHADER_STAGE_GEOMETRY_BIT ->
                GeometryShader(
                    handle = shaderModule,
                    entryPoint = entryPoint,
                )

            else -> null
        }
    }
}
