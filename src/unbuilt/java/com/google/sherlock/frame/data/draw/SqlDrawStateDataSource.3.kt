/*
 * Reads draw state from a SQL database through Exposed, turning one state instance id into its
 * list of bound pipelines. fetchBoundPipelineInstances joins state entries, pipeline bindings and
 * pipelines to find each binding. It then calls fetchPipeline once per row, which runs several
 * further per-pipeline queries to rebuild a GraphicsPipeline. Both functions are private suspend
 * functions whose only shared state is the injected database.
 */
package com.google.sherlock.frame.data.draw

import androidx.compose.runtime.internal.StabilityInferred
import com.google.sherlock.frame.data.sql.pipelines.SqlColorBlendState
import com.google.sherlock.frame.data.sql.pipelines.SqlGraphicsPipelineRasterization
import com.google.sherlock.frame.data.sql.pipelines.SqlGraphicsPipelineStages
import com.google.sherlock.frame.data.sql.pipelines.SqlGraphicsPipelineVertexInput
import com.google.sherlock.frame.data.sql.pipelines.SqlVkColorBlendAttachmentState
import com.google.sherlock.frame.data.sql.tables.PipelinesTable
import com.google.sherlock.frame.data.sql.tables.StateInstanceEntriesTable
import com.google.sherlock.frame.data.sql.tables.StatePipelineBindingsTable
import com.google.sherlock.frame.data.sql.tables.VkPipelineBindPointTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums
import com.google.sherlock.frame.pipelines.stages.ColorBlending
import com.google.sherlock.frame.pipelines.stages.FragmentShader
import com.google.sherlock.frame.pipelines.stages.GraphicsPipeline
import com.google.sherlock.frame.pipelines.stages.VertexShader
import com.google.sherlock.frame.vulkan.enums.VkPipelineBindPoint
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select

/**
 * The database handle is the only field; fetchPipeline passes it to every per-pipeline lookup.
 */
@StabilityInferred(parameters = 0)
data class SqlDrawStateDataSource(
    private val database: Database,
) : DrawStateDataSource {

    /**
     * Fetches the list of pipelines bound to the state instance specified by [stateInstanceId].
     */
    private suspend fun fetchBoundPipelineInstances(
        stateInstanceId: Int
    ): List<BoundPipelineInstance> {
        // The first join follows each entry's state id to its binding, and the second follows the
        // binding's pipeline column to PipelinesTable. Inner joins drop any binding that has no
        // matching pipeline row.
        val joinedTables = StateInstanceEntriesTable.innerJoin(
            StatePipelineBindingsTable,
            onColumn = { stateId },
            otherColumn = { stateId }
        ).innerJoin(
            PipelinesTable,
            onColumn = { StatePipelineBindingsTable.pipeline },
            otherColumn = { pipelineId }
        )
        // Only bind point, pipeline id and Vulkan handle are selected, for entries of the one
        // state instance; no distinct is applied, so repeated bindings yield repeated rows.
        val joinQuery = joinedTables.select(
            StatePipelineBindingsTable.bindPoint,
            StatePipelineBindingsTable.pipeline,
            PipelinesTable.pipelineHandle
        ).where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
        // Each row is read into a Triple here, so all join rows are read before any per-pipeline
        // query starts.
        val boundPipelines = joinQuery.map {
            Triple(
                with(SqlEnums) {
                    // The stored bind point value is turned into a VkPipelineBindPoint by
                    // resolving it through VkPipelineBindPointTable within the SqlEnums scope.
                    VkPipelineBindPointTable.resolve<VkPipelineBindPoint>(
                        it[StatePipelineBindingsTable.bindPoint]
                    )
                },
                it[StatePipelineBindingsTable.pipeline],
                it[PipelinesTable.pipelineHandle]
            )
        }
        // Each binding costs one fetchPipeline call, so three bound pipelines cause three full
        // rounds of stage queries.
        return boundPipelines.map { (bindPoint, pipelineId, pipelineHandle) ->
            BoundPipelineInstance(
                bindPoint,
                pipelineId,
                fetchPipeline(pipelineId, pipelineHandle)
            )
        }
    }

    /**
     * Returns the [GraphicsPipeline] object corresponding to [pipelineId] and [pipelineHandle].
     */
    private suspend fun fetchPipeline(pipelineId: Int, pipelineHandle: Long): GraphicsPipeline {
        // The stage list may hold any shader types; only the first VertexShader and the first
        // FragmentShader are kept, and either is null when absent.
        val stages = SqlGraphicsPipelineStages.getStages(database, pipelineId)
        val vertexShader = stages.filterIsInstance<VertexShader>().firstOrNull()
        val fragmentShader = stages.filterIsInstance<FragmentShader>().firstOrNull()
        val vertexInput = SqlGraphicsPipelineVertexInput.get(database, pipelineId)
        val rasterization = SqlGraphicsPipelineRasterization.get(database, pipelineId)
        // Blend attachment states are looked up from this colorBlendState rather than from
        // pipelineId, so it must be fetched first.
        val colorBlendState = SqlColorBlendState.get(database, pipelineId)
        val blendAttachmentStates =
            SqlVkColorBlendAttachmentState.get(database, colorBlendState)
        // Stages keep a fixed order: vertex input, vertex shader, rasterization, fragment shader,
        // then color blending; any null entry is dropped, so a pipeline with no fragment shader
        // gives four stages.
        return GraphicsPipeline(
            vulkanHandle = pipelineHandle,
            stages = listOfNotNull(
                vertexInput,
                vertexShader,
                rasterization,
                fragmentShader,
                ColorBlending(colorBlendState, blendAttachmentStates)
            )
        )
    }

}
