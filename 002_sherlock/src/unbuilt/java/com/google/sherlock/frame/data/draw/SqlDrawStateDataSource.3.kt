package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.sql.pipelines.SqlColorBlendState
import com.google.sherlock.frame.data.sql.pipelines.SqlGraphicsPipelineRasterization
import com.google.sherlock.frame.data.sql.pipelines.SqlGraphicsPipelineStages
import com.google.sherlock.frame.data.sql.pipelines.SqlGraphicsPipelineVertexInput
import com.google.sherlock.frame.data.sql.tables.CommandBufferInstancesTable
import com.google.sherlock.frame.data.sql.tables.CommandBuffersTable
import com.google.sherlock.frame.data.sql.tables.PipelinesTable
import com.google.sherlock.frame.data.sql.tables.RenderPassInstancesTable
import com.google.sherlock.frame.data.sql.tables.SecondaryCommandBufferExecutionsTable
import com.google.sherlock.frame.data.sql.tables.StateInstanceEntriesTable
import com.google.sherlock.frame.data.sql.tables.StatePipelineBindingsTable
import com.google.sherlock.frame.data.sql.tables.VkPipelineBindPointTable
import com.google.sherlock.frame.pipelines.stages.FragmentShader
import com.google.sherlock.frame.pipelines.stages.GraphicsPipeline
import com.google.sherlock.frame.pipelines.stages.VertexShader
import org.jetbrains.exposed.v1.core.alias
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.greater
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.less
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select

/**
 * Reads draw state by querying the trace tables in database.
 */
class SqlDrawStateDataSource(private val database: Database) : DrawStateDataSource {

    // Finds the render pass instance of the primary command buffer that is open at activeApiEvent.
    private fun fetchRenderPassInstanceId(primaryCommandBufferInstance: Int, activeApiEvent: Int): Int? =
        RenderPassInstancesTable
            .innerJoin(
                CommandBufferInstancesTable,
                { commandBufferInstance },
                { instanceId }
            )
            .select(RenderPassInstancesTable.instanceId)
            .where {
                (RenderPassInstancesTable.commandBufferInstance eq primaryCommandBufferInstance) and
                        (CommandBufferInstancesTable.beginApiEvent less RenderPassInstancesTable.beginApiEvent) and
                        (RenderPassInstancesTable.beginApiEvent less activeApiEvent) and
                        (RenderPassInstancesTable.endApiEvent greater activeApiEvent) and
                        (RenderPassInstancesTable.endApiEvent less CommandBufferInstancesTable.endApiEvent)
            }
            .singleOrNull()
            ?.let { it[RenderPassInstancesTable.instanceId] }

    // Looks up the execution of a secondary command buffer together with the parent buffer it runs in.
    private fun fetchSecondaryExecution(secondaryExecutionEvent: Int, commandBufferInstance: Int): SecondaryExecutionInfo? {
        // The instances table is joined twice, once for the parent and once for the secondary
        // buffer, so each use needs its own alias to keep their begin and end columns apart.
        val parentBufferTable = CommandBufferInstancesTable.alias("parent_command_buffer")
        val secondaryBufferTable = CommandBufferInstancesTable.alias("secondary_command_buffer")
        // The parent's command buffer object is joined only to read its handle.
        val parentBufferObjTable = CommandBuffersTable.alias("parent_command_buffer_object")
        // The secondary instance must have ended before the execution event, and that event must
        // fall strictly inside the parent's begin and end. singleOrNull gives null when no row or
        // more than one row matches.
        return SecondaryCommandBufferExecutionsTable
            .innerJoin(
                parentBufferTable,
                { parentCommandBufferInstance },
                { parentBufferTable[CommandBufferInstancesTable.instanceId] }
            )
            .innerJoin(
                secondaryBufferTable,
                { SecondaryCommandBufferExecutionsTable.secondaryCommandBufferInstance },
                { secondaryBufferTable[CommandBufferInstancesTable.instanceId] }
            )
            .innerJoin(
                parentBufferObjTable,
                { parentBufferTable[CommandBufferInstancesTable.commandBuffer] },
                { parentBufferObjTable[CommandBuffersTable.bufferId] }
            )
            .select(
                SecondaryCommandBufferExecutionsTable.apiEvent,
                SecondaryCommandBufferExecutionsTable.parentCommandBufferInstance,
                SecondaryCommandBufferExecutionsTable.parentRenderPassInstance,
                parentBufferObjTable[CommandBuffersTable.bufferHandle]
            )
            .where {
                (SecondaryCommandBufferExecutionsTable.apiEvent eq secondaryExecutionEvent) and
                        (SecondaryCommandBufferExecutionsTable.secondaryCommandBufferInstance eq commandBufferInstance) and
                        (parentBufferTable[CommandBufferInstancesTable.beginApiEvent] less SecondaryCommandBufferExecutionsTable.apiEvent) and
                        (secondaryBufferTable[CommandBufferInstancesTable.endApiEvent] less SecondaryCommandBufferExecutionsTable.apiEvent) and
                        (SecondaryCommandBufferExecutionsTable.apiEvent less parentBufferTable[CommandBufferInstancesTable.endApiEvent])
            }
            .singleOrNull()
            ?.let { row ->
                row[SecondaryCommandBufferExecutionsTable.parentCommandBufferInstance]?.let { parentBuffer ->
                    val parentHandle = row[parentBufferObjTable[CommandBuffersTable.bufferHandle]]
                    // A matched row still yields null when it has no parent command buffer
                    // instance.
                    SecondaryExecutionInfo(
                        row[SecondaryCommandBufferExecutionsTable.apiEvent],
                        parentBuffer,
                        parentHandle,
                        row[SecondaryCommandBufferExecutionsTable.parentRenderPassInstance]
                    )
                }
            }
    }

    /**
     * Builds the graphics pipeline bound in a state instance, with the pieces it defines.
     */
    private suspend fun fetchBoundGraphicsPipelineInstance(
        stateInstanceId: Int
    ): BoundGraphicsPipelineInstance {
        // single() throws unless exactly one graphics bind-point binding exists for this state
        // instance, so callers must only ask for states that bind a graphics pipeline.
        val row = StateInstanceEntriesTable
            .innerJoin(
                StatePipelineBindingsTable,
                { stateEntry },
                { stateEntry }
            )
            .innerJoin(
                VkPipelineBindPointTable,
                { StatePipelineBindingsTable.bindPoint },
                { value }
            )
            .innerJoin(
                PipelinesTable,
                { StatePipelineBindingsTable.pipeline },
                { pipelineId }
            )
            .select(
                StatePipelineBindingsTable.pipeline,
                PipelinesTable.pipelineHandle
            )
            .where {
                (StateInstanceEntriesTable.stateInstance eq stateInstanceId) and
                        (VkPipelineBindPointTable.valueName eq "VK_PIPELINE_BIND_POINT_GRAPHICS")
            }
            .single()

        // This is the pipeline row id used to key the stage and state lookups. The Vulkan handle
        // is only passed to GraphicsPipeline.
        val pipelineId = row[StatePipelineBindingsTable.pipeline]
        val shaderStages = SqlGraphicsPipelineStages.getStages(database, pipelineId)
        // Only the first vertex stage is kept, and any further ones are ignored.
        val vertexStage = shaderStages.filterIsInstance<VertexShader>().firstOrNull()
        // Only the first fragment stage is kept. A pipeline without one simply has no fragment
        // entry.
        val fragmentStage = shaderStages.filterIsInstance<FragmentShader>().firstOrNull()
        val vertexInput = SqlGraphicsPipelineVertexInput.get(database, pipelineId)
        val rasterize = SqlGraphicsPipelineRasterization.get(database, pipelineId)
        val colorBlending = SqlColorBlendState.get(database, pipelineId)
        // listOfNotNull drops any piece the pipeline lacks. The rest keep the order vertex input,
        // vertex shader, rasterization, fragment shader, color blending.
        return BoundGraphicsPipelineInstance(
            pipelineId,
            GraphicsPipeline(
                row[PipelinesTable.pipelineHandle],
                listOfNotNull(
                    vertexInput,
                    vertexStage,
                    rasterize,
                    fragmentStage,
                    colorBlending
                )
            )
        )
    }
}
