/*
 * Rebuilds a pipeline's fixed-function state and a state instance's dynamic state values from SQL
 * tables queried through Exposed, producing Vulkan create-info structs and DynamicState values.
 * The multisample and tessellation lookups each read at most one row keyed by pipeline id. The
 * dynamic-state path first lists the states the pipeline enables, then reads each one's values
 * through StateInstanceEntriesTable, joined on its entry column and filtered by state instance id.
 * Integer columns holding flags become VkBool32 by a non-zero test, and stored enum codes are
 * resolved through SqlEnums lookup tables. Each query runs as soon as it is called, so callers
 * need an open Exposed transaction.
 */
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
import com.google.sherlock.frame.vulkan.enums.VkBool32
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

class SqlDrawStateDataSource: DrawStateDataSource {
    /**
     * Returns null when the pipeline has no multisample row. Because Kotlin's singleOrNull also
     * returns null when there is more than one element, two rows for the same pipeline give null
     * rather than an error.
     */
    private fun fetchMultisampleState(pipelineId: Int): VkPipelineMultisampleStateCreateInfo? {
        val row = MultisampleStatesTable
            .select(
                MultisampleStatesTable.rasterizationSamples,
                MultisampleStatesTable.sampleShadingEnable,
                MultisampleStatesTable.minSampleShading,
                MultisampleStatesTable.alphaToCoverageEnable,
                MultisampleStatesTable.alphaToOneEnable,
            )
            .where {
                MultisampleStatesTable.pipeline eq pipelineId
            }
            .singleOrNull() ?: return null

        // Any non-zero stored integer counts as true, so a stored 2 becomes true just as 1 does.
        return VkPipelineMultisampleStateCreateInfo(
            rasterizationSamples = with(SqlEnums) {
                // Converts the stored sample-count code into the enum through the
                // VkSampleCountFlagBitsTable mapping, using the SqlEnums extension scope opened by
                // with.
                VkSampleCountFlagBitsTable.resolve<VkSampleCountFlagBits>(
                    row[MultisampleStatesTable.rasterizationSamples]
                )
            },
            sampleShadingEnable = VkBool32.from(
                row[MultisampleStatesTable.sampleShadingEnable] != 0
            ),
            minSampleShading = row[MultisampleStatesTable.minSampleShading].toFloat(),

            // Sample mask is left empty.
            pSampleMask = listOf(),

            alphaToCoverageEnable = VkBool32.from(
                row[MultisampleStatesTable.alphaToCoverageEnable] != 0
            ),
            alphaToOneEnable = VkBool32.from(
                row[MultisampleStatesTable.alphaToOneEnable] != 0
            )
        )
    }

    /**
     * Same single-row rule as the multisample lookup: zero or several rows for the pipeline yield
     * null. Only patch control points are read.
     */
    private fun fetchTessellationState(pipelineId: Int): VkPipelineTessellationStateCreateInfo? {
        val row = TessellationStatesTable
            .select(
                TessellationStatesTable.patchControlPoints,
            )
            .where {
                TessellationStatesTable.pipeline eq pipelineId
            }
            .singleOrNull() ?: return null

        return VkPipelineTessellationStateCreateInfo(
            patchControlPoints = row[TessellationStatesTable.patchControlPoints],
        )
    }

    /**
     * Combines two keys: pipelineId decides which dynamic states are enabled, while
     * stateInstanceId decides where their recorded values come from. The result follows the row
     * order of the enabled-states query, which has no orderBy, so that order is whatever the
     * database returns.
     */
    private fun fetchDynamicStates(
        pipelineId: Int,
        stateInstanceId: Int
    ): List<DynamicState> {
        val enabledDynamicStates = PipelineDynamicStatesTable
            .select(
                PipelineDynamicStatesTable.dynamicState,
            )
            .where {
                PipelineDynamicStatesTable.pipeline eq pipelineId
            }
            .map { row ->
                with(SqlEnums) {
                    // Each stored code is mapped to VkDynamicState. The later when relies on this
                    // resolved enum, not on the raw integer.
                    VkDynamicStateTable.resolve<VkDynamicState>(
                        row[PipelineDynamicStatesTable.dynamicState],
                    )
                }
            }

        // mapNotNull drops both dynamic states with no branch here and states whose fetch found no
        // values. For example, if VIEWPORT and SCISSOR are enabled but no scissor entries exist
        // for the instance, the list holds only the Viewport value.
        return enabledDynamicStates.mapNotNull { dynamicState ->
            when (dynamicState) {
                // Every branch passes only the state instance id. The pipeline id plays no part
                // once the enabled set is known.
                VkDynamicState.VK_DYNAMIC_STATE_VIEWPORT,
                    -> fetchDynamicViewports(
                    stateInstanceId
                )
                VkDynamicState.VK_DYNAMIC_STATE_SCISSOR,
                    -> fetchDynamicScissors(
                    stateInstanceId
                )
                VkDynamicState.VK_DYNAMIC_STATE_LINE_WIDTH,
                    -> fetchDynamicLineWidth(
                    stateInstanceId
                )
                VkDynamicState.VK_DYNAMIC_STATE_DEPTH_BIAS,
                    -> fetchDynamicDepthBias(
                    stateInstanceId
                )
                VkDynamicState.VK_DYNAMIC_STATE_BLEND_CONSTANTS,
                    -> fetchDynamicBlendConstants(
                    stateInstanceId
                )
                VkDynamicState.VK_DYNAMIC_STATE_DEPTH_BOUNDS,
                    -> fetchDynamicDepthBounds(
                    stateInstanceId
                )
                VkDynamicState.VK_DYNAMIC_STATE_STENCIL_COMPARE_MASK,
                    -> fetchDynamicStencilCompareMask(
                    stateInstanceId
                )
                VkDynamicState.VK_DYNAMIC_STATE_STENCIL_WRITE_MASK,
                    -> fetchDynamicStencilWriteMask(
                    stateInstanceId
                )
                VkDynamicState.VK_DYNAMIC_STATE_STENCIL_REFERENCE,
                    -> fetchDynamicStencilReference(
                    stateInstanceId
                )
                else
                    -> null
            }
        }
    }

    /**
     * Collects every viewport row linked to the state instance, ordered by viewportIndex
     * ascending. The index is selected only for sorting, so list position stands in for it and
     * gaps are not kept: indices 0 and 2 become positions 0 and 1.
     */
    private fun fetchDynamicViewports(stateInstanceId: Int): DynamicState.Viewport? {
        val viewports = StateInstanceEntriesTable
            .innerJoin(
                otherTable = StateDynamicViewportsTable,
                onColumn = { entry },
                otherColumn = { entry },
            )
            .select(
                StateDynamicViewportsTable.x,
                StateDynamicViewportsTable.y,
                StateDynamicViewportsTable.width,
                StateDynamicViewportsTable.height,
                StateDynamicViewportsTable.minDepth,
                StateDynamicViewportsTable.maxDepth,
                StateDynamicViewportsTable.viewportIndex,
            )
            .where {
                // Filtering on the entries table, not the viewport table, keeps only viewports
                // whose entry belongs to this state instance.
                StateInstanceEntriesTable.stateInstance eq stateInstanceId
            }
            .orderBy(
                StateDynamicViewportsTable.viewportIndex to SortOrder.ASC
            )
            .map { row ->
                VkViewport(
                    x = row[StateDynamicViewportsTable.x].toFloat(),
                    y = row[StateDynamicViewportsTable.y].toFloat(),
                    width = row[StateDynamicViewportsTable.width].toFloat(),
                    height = row[StateDynamicViewportsTable.height].toFloat(),
                    minDepth = row[StateDynamicViewportsTable.minDepth].toFloat(),
                    maxDepth = row[StateDynamicViewportsTable.maxDepth].toFloat(),
                )
            }

        // An empty list becomes null rather than a Viewport with no viewports, so
        // fetchDynamicStates leaves the state out entirely.
        if (
            viewports.isEmpty()
        ) {
            return null
        }

        return DynamicState.Viewport(
            viewports = viewports,
        )
    }

    /**
     * Same join, filter and ascending-index ordering as the viewport lookup, but the offset and
     * extent values are passed through without conversion.
     */
    private fun fetchDynamicScissors(stateInstanceId: Int): DynamicState.Scissor? {
        val scissors = StateInstanceEntriesTable
            .innerJoin(
                otherTable = StateDynamicScissorsTable,
                onColumn = { entry },
                otherColumn = { entry },
            )
            .select(
                StateDynamicScissorsTable.x,
                StateDynamicScissorsTable.y,
                StateDynamicScissorsTable.width,
                StateDynamicScissorsTable.height,
                StateDynamicScissorsTable.scissorIndex,
            )
            .where {
                StateInstanceEntriesTable.stateInstance eq stateInstanceId
            }
            .orderBy(
                StateDynamicScissorsTable.scissorIndex to SortOrder.ASC
            )
            .map { row ->
                VkRect2D(
                    offset = VkOffset2D(
                        x = row[StateDynamicScissorsTable.x],
                        y = row[StateDynamicScissorsTable.y],
                    ),
                    extent = VkExtent2D(
                        width = row[StateDynamicScissorsTable.width],
                        height = row[StateDynamicScissorsTable.height],
                    ),
                )
            }

        // As with viewports, no rows means null, which the caller drops.
        if (
            scissors.isEmpty()
        ) {
            return null
        }

        return DynamicState.Scissor(
            scissors = scissors,
        )
    }

    /**
     * Expects one line-width entry per state instance. With none, or with more than one
     * (singleOrNull gives null in both cases), no LineWidth is produced and the state is left out
     * of the caller's list.
     */
    private fun fetchDynamicLineWidth(stateInstanceId: Int): DynamicState.LineWidth? {
        val row = StateInstanceEntriesTable
            .innerJoin(
                otherTable = StateDynamicLineWidthsTable,
                onColumn = { entry },
                otherColumn = { entry },
            )
            .select(
                StateDynamicLineWidthsTable.lineWidth,
            )
            .where {
                StateInstanceEntriesTable.stateInstance eq stateInstanceId
            }
            .singleOrNull() ?: return null

        // The stored width is converted with toFloat, as the viewport fields are.
        return DynamicState.LineWidth(
            lineWidth = row[StateDynamicLineWidthsTable.lineWidth].toFloat(),
        )
    }
}
