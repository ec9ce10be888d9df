package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.geometry.Buffer
import com.google.sherlock.frame.data.geometry.IndexBinding
import com.google.sherlock.frame.data.geometry.VertexBindings
import com.google.sherlock.frame.data.sql.tables.BuffersTable
import com.google.sherlock.frame.data.sql.tables.PipelinePushConstantRangesTable
import com.google.sherlock.frame.data.sql.tables.PipelineStagesTable
import com.google.sherlock.frame.data.sql.tables.PipelinesTable
import com.google.sherlock.frame.data.sql.tables.ShaderModulesTable
import com.google.sherlock.frame.data.sql.tables.StateIndexBufferBindingsTable
import com.google.sherlock.frame.data.sql.tables.StateInstanceEntriesTable
import com.google.sherlock.frame.data.sql.tables.StateVertexBufferBindingsTable
import com.google.sherlock.frame.data.sql.tables.VkIndexTypeTable
import com.google.sherlock.frame.data.sql.tables.VkShaderStageFlagBitsTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums
import com.google.sherlock.frame.shaders.BoundPushConstantRange
import com.google.sherlock.frame.shaders.ShaderStage
import com.google.sherlock.frame.vulkan.enums.VkIndexType
import com.google.sherlock.frame.vulkan.flags.VkShaderStageFlagBits
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.leftJoin
import org.jetbrains.exposed.v1.jdbc.select

class SqlDrawStateDataSource : DrawStateDataSource {

    private fun fetchVertexBindings(stateInstanceId: Int): VertexBindings? {
        // Rows come back sorted by binding number, but gaps are not kept: bindings 0 and 2 become
        // list positions 0 and 1.
        val bindings = StateInstanceEntriesTable.innerJoin(
            StateVertexBufferBindingsTable,
            { StateInstanceEntriesTable.id },
            { StateVertexBufferBindingsTable.stateInstance }
        ).innerJoin(
            BuffersTable,
            { StateVertexBufferBindingsTable.buffer },
            { BuffersTable.id }
        )
            .select(StateVertexBufferBindingsTable.offset, BuffersTable.bufferHandle, BuffersTable.size)
            .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
            .orderBy(StateVertexBufferBindingsTable.binding to SortOrder.ASC)
            .map { row ->
                VertexBindings.Binding(
                    buffer = Buffer(
                        row[BuffersTable.bufferHandle],
                        row[BuffersTable.size]
                    ),
                    offset = row[StateVertexBufferBindingsTable.offset]
                )
            }

        // A state instance with no vertex buffer bindings yields null, never an empty
        // VertexBindings.
        return if (bindings.isNotEmpty()) VertexBindings(bindings) else null
    }

    private fun fetchIndexBinding(stateInstanceId: Int): IndexBinding? {
        // singleOrNull gives null both when no index binding exists and when the query matches
        // more than one row.
        val row = StateInstanceEntriesTable.innerJoin(
            StateIndexBufferBindingsTable,
            { StateInstanceEntriesTable.id },
            { StateIndexBufferBindingsTable.stateInstance }
        ).innerJoin(
            BuffersTable,
            { StateIndexBufferBindingsTable.buffer },
            { BuffersTable.id }
        )
            .select(
                StateIndexBufferBindingsTable.offset,
                StateIndexBufferBindingsTable.size,
                StateIndexBufferBindingsTable.indexType,
                BuffersTable.bufferHandle,
                BuffersTable.size
            )
            .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
            .singleOrNull() ?: return null

        val indexType = with(SqlEnums) {
            VkIndexTypeTable.resolve<VkIndexType>(row[StateIndexBufferBindingsTable.indexType])
        }

        return IndexBinding(
            Buffer(
                row[BuffersTable.bufferHandle],
                row[BuffersTable.size]
            ),
            offset = row[StateIndexBufferBindingsTable.offset],
            // A missing binding size means the binding covers the whole buffer
            size = row[StateIndexBufferBindingsTable.size] ?: row[BuffersTable.size],
            indexType = indexType
        )
    }

    private fun fetchShaderStages(pipelineId: Int): List<ShaderStage> {
        // The left join keeps stages whose shader module row is missing, so their module handle
        // column reads as null.
        return PipelineStagesTable.leftJoin(
            ShaderModulesTable,
            { PipelineStagesTable.shaderModule },
            { ShaderModulesTable.id }
        )
            .select(PipelineStagesTable.stage, PipelineStagesTable.entryPointName, ShaderModulesTable.moduleHandle)
            .where { PipelineStagesTable.pipeline eq pipelineId }
            .orderBy(PipelineStagesTable.stageIndex to SortOrder.ASC)
            .map { row ->
                val stageFlag = with(SqlEnums) {
                    VkShaderStageFlagBitsTable.resolve<VkShaderStageFlagBits>(row[PipelineStagesTable.stage])
                }
                // A stage without a shader module gets handle 0L. Specialization constants are
                // always empty here.
                ShaderStage(
                    shaderModuleHandle = row.getOrNull(ShaderModulesTable.moduleHandle) ?: 0L,
                    entryPointName = row[PipelineStagesTable.entryPointName],
                    stage = stageFlag,
                    specializationConstants = emptyList()
                )
            }
    }

    private fun fetchPushConstants(pipelineId: Int): List<BoundPushConstantRange> {
        // This joins on pipelineId, not the table's row id, and has no orderBy, so range order
        // follows whatever the database returns.
        return PipelinesTable.innerJoin(
            PipelinePushConstantRangesTable,
            { PipelinesTable.pipelineId },
            { PipelinePushConstantRangesTable.pipeline }
        ).select(
            PipelinePushConstantRangesTable.stageFlags,
            PipelinePushConstantRangesTable.offset,
            PipelinePushConstantRangesTable.size
        ).where { PipelinesTable.pipelineId eq pipelineId }.map { rangeRow ->
            BoundPushConstantRange(
                stageFlags = rangeRow[PipelinePushConstantRangesTable.stageFlags].toInt(),
                offset = rangeRow[PipelinePushConstantRangesTable.offset].toInt(),
                size = rangeRow[PipelinePushConstantRangesTable.size].toInt(),
                data = ByteArray(0)
            )
        }
    }
}
