package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.sql.tables.MultisampleStatesTable
import com.google.sherlock.frame.data.sql.tables.PipelineDynamicStatesTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicLineWidthsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicScissorsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicViewportsTable
import com.google.sherlock.frame.data.sql.tables.StateInstanceEntriesTable
import com.google.sherlock.frame.data.sql.tables.TessellationStatesTable
import com.google.sherlock.frame.data.sql.tables.VkDynamicStateTable
import com.google.sherlock.frame.data.sql.tables.VkSampleCountFlagBitsTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums
import com.google.sherlock.frame.vulkan.enums.VkDynamicState
import com.google.sherlock.frame.vulkan.flags.VkSampleCountFlagBits
import com.google.sherlock.frame.vulkan.types.VkExtent2D
import com.google.sherlock.frame.vulkan.types.VkOffset2D
import com.google.sherlock.frame.vulkan.types.VkPipelineMultisampleStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkPipelineTessellationStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkRect2D
import com.google.sherlock.frame.vulkan.types.VkViewport
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.select

/**
 * Reads draw state for a pipeline from the SQL tables; every fetch here is a read-only select.
 */
class SqlDrawStateDataSource : DrawStateDataSource {

    /**
     * Returns null when the pipeline has no multisample row, or when more than one row matches.
     */
    private fun fetchMultisampleState(pipelineId: Int): VkPipelineMultisampleStateCreateInfo? =
        MultisampleStatesTable
            .select(
                MultisampleStatesTable.rasterizationSamples,
                MultisampleStatesTable.sampleShadingEnable,
                MultisampleStatesTable.minSampleShading,
                MultisampleStatesTable.alphaToCoverageEnable,
                MultisampleStatesTable.alphaToOneEnable
            )
            .where { MultisampleStatesTable.pipeline eq pipelineId }
            .singleOrNull()?.let {
                // The sample mask is always empty here, since no mask column is read.
                VkPipelineMultisampleStateCreateInfo(
                    rasterizationSamples = with(SqlEnums) {
                        // The stored sample count is mapped back to its enum through the lookup
                        // table rather than used as a raw number.
                        VkSampleCountFlagBitsTable.resolve<VkSampleCountFlagBits>(
                            it[MultisampleStatesTable.rasterizationSamples]
                        )
                    },
                    sampleShadingEnable = SqlEnums.toVkBool32(it, MultisampleStatesTable.sampleShadingEnable),
                    minSampleShading = it[MultisampleStatesTable.minSampleShading].toFloat(),
                    sampleMask = emptyList(),
                    alphaToCoverageEnable = SqlEnums.toVkBool32(it, MultisampleStatesTable.alphaToCoverageEnable),
                    alphaToOneEnable = SqlEnums.toVkBool32(it, MultisampleStatesTable.alphaToOneEnable)
                )
            }


    /**
     * Null when the pipeline has no tessellation row or has several.
     */
    private fun fetchTessellationState(pipelineId: Int): VkPipelineTessellationStateCreateInfo? =
        TessellationStatesTable
            .select(TessellationStatesTable.patchControlPoints)
            .where { TessellationStatesTable.pipeline eq pipelineId }
            .singleOrNull()?.let {
                VkPipelineTessellationStateCreateInfo(
                    patchControlPoints = it[TessellationStatesTable.patchControlPoints]
                )
            }


    private fun fetchDynamicStates(
        pipelineId: Int,
        stateInstanceId: Int
    ): List<DynamicState> {
        // No orderBy is applied, so the order of the returned dynamic states follows whatever
        // order the database yields.
        val enabledDynamicStates = PipelineDynamicStatesTable
            .select(PipelineDynamicStatesTable.dynamicState)
            .where { PipelineDynamicStatesTable.pipeline eq pipelineId }
            .map {
                with(SqlEnums) {
                    VkDynamicStateTable.resolve<VkDynamicState>(it[PipelineDynamicStatesTable.dynamicState])
                }
            }
        // Dynamic states without a matching fetcher, or without stored values, are dropped.
        return enabledDynamicStates.mapNotNull { vkState ->
            when (vkState) {
                // Dynamic values are looked up by state instance, not by pipeline; the pipeline
                // only decides which states are dynamic.
                VkDynamicState.VK_DYNAMIC_STATE_VIEWPORT -> fetchDynamicViewports(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_SCISSOR -> fetchDynamicScissors(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_LINE_WIDTH -> fetchDynamicLineWidth(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_DEPTH_BIAS -> fetchDynamicDepthBias(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_BLEND_CONSTANTS -> fetchDynamicBlendConstants(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_DEPTH_BOUNDS -> fetchDynamicDepthBounds(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_STENCIL_COMPARE_MASK -> fetchDynamicStencilCompareMask(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_STENCIL_WRITE_MASK -> fetchDynamicStencilWriteMask(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_STENCIL_REFERENCE -> fetchDynamicStencilReference(stateInstanceId)

                else -> null
            }
        }
    }


    private fun fetchDynamicViewports(stateInstanceId: Int): DynamicState.Viewport? {
        // Entries of the state instance are joined to viewport rows through entry = id, so only
        // viewports recorded for this instance are returned.
        val viewports = StateInstanceEntriesTable
            .innerJoin(StateDynamicViewportsTable, { entry }, { id })
            .select(
                StateDynamicViewportsTable.x,
                StateDynamicViewportsTable.y,
                StateDynamicViewportsTable.width,
                StateDynamicViewportsTable.height,
                StateDynamicViewportsTable.minDepth,
                StateDynamicViewportsTable.maxDepth,
                StateDynamicViewportsTable.viewportIndex
            )
            .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
            .orderBy(StateDynamicViewportsTable.viewportIndex to SortOrder.ASC)
            .map {
                VkViewport(
                    x = it[StateDynamicViewportsTable.x].toFloat(),
                    y = it[StateDynamicViewportsTable.y].toFloat(),
                    width = it[StateDynamicViewportsTable.width].toFloat(),
                    height = it[StateDynamicViewportsTable.height].toFloat(),
                    minDepth = it[StateDynamicViewportsTable.minDepth].toFloat(),
                    maxDepth = it[StateDynamicViewportsTable.maxDepth].toFloat()
                )
            }
        // An empty result becomes null so the caller drops the state rather than reporting a
        // dynamic viewport with no values.
        return if (viewports.isNotEmpty()) DynamicState.Viewport(viewports) else null
    }


    private fun fetchDynamicScissors(stateInstanceId: Int): DynamicState.Scissor? {
        val scissors = StateInstanceEntriesTable
            .innerJoin(StateDynamicScissorsTable, { entry }, { id })
            .select(
                StateDynamicScissorsTable.x,
                StateDynamicScissorsTable.y,
                StateDynamicScissorsTable.width,
                StateDynamicScissorsTable.height,
                StateDynamicScissorsTable.scissorIndex
            )
            .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
            .orderBy(StateDynamicScissorsTable.scissorIndex to SortOrder.ASC)
            .map {
                // Stored integers go straight into the offset and extent with no conversion.
                VkRect2D(
                    offset = VkOffset2D(
                        it[StateDynamicScissorsTable.x],
                        it[StateDynamicScissorsTable.y]
                    ),
                    extent = VkExtent2D(
                        it[StateDynamicScissorsTable.width],
                        it[StateDynamicScissorsTable.height]
                    )
                )
            }
        // As with viewports, no scissor rows means no Scissor state at all.
        return if (scissors.isNotEmpty()) DynamicState.Scissor(scissors) else null
    }


    private fun fetchDynamicLineWidth(stateInstanceId: Int): DynamicState.LineWidth? {
        // singleOrNull yields null both when no row exists and when more than one row matches, so
        // a duplicated line width drops the state instead of picking one.
        val lineWidthRow = StateInstanceEntriesTable
            .innerJoin(StateDynamicLineWidthsTable, { entry }, { id })
            .select(StateDynamicLineWidthsTable.lineWidth)
            .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
            .singleOrNull()
        // A missing row gives null, which the caller then skips.
        return lineWidthRow?.let {
            DynamicState.LineWidth(it[StateDynamicLineWidthsTable.lineWidth].toFloat())
        }
    }


}
