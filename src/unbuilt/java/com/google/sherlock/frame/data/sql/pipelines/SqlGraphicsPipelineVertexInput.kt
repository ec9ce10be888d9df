/*
 * Loads the vertex input stage of one graphics pipeline from the SQL store through Exposed and
 * returns it as a VertexInput. get opens a single suspend transaction on the given database and
 * runs two queries inside it. One query gathers the attribute descriptions, each paired with its
 * binding, sorted by location. The other reads the pipeline's input assembly state and supplies
 * the topology and primitive restart flag. Both private helpers rely on that open transaction, so
 * they only work when called from inside get's block.
 */
package com.google.sherlock.frame.data.sql.pipelines

import com.google.sherlock.frame.data.sql.tables.InputAssemblyStatesTable
import com.google.sherlock.frame.data.sql.tables.VertexInputStateAttributeDescriptionsTable
import com.google.sherlock.frame.data.sql.tables.VertexInputStateBindingDescriptionsTable
import com.google.sherlock.frame.data.sql.tables.VertexInputStatesTable
import com.google.sherlock.frame.data.sql.tables.VkFormatTable
import com.google.sherlock.frame.data.sql.tables.VkPrimitiveTopologyTable
import com.google.sherlock.frame.data.sql.tables.VkVertexInputRateTable
import com.google.sherlock.frame.pipelines.stages.VertexInput
import com.google.sherlock.frame.pipelines.vertexinput.VertexInputAttribute
import com.google.sherlock.frame.vulkan.enums.VkBool32
import com.google.sherlock.frame.vulkan.enums.VkFormat
import com.google.sherlock.frame.vulkan.enums.VkPrimitiveTopology
import com.google.sherlock.frame.vulkan.enums.VkVertexInputRate

import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

object SqlGraphicsPipelineVertexInput {

    /**
     * The last expression of the transaction block is the value get returns, so the VertexInput is
     * built before the transaction closes.
     */
    suspend fun get(database: Database, pipeline: Int): VertexInput = suspendTransaction(db = database) {

        val attributes = selectVertexInputAttributes(pipeline)

        val inputAssemblyStates = selectInputAssemblyStates(pipeline)

        // Throws both when no input assembly row is stored for the pipeline and when duplicates
        // exist, so first() below never sees an empty list.
        if (inputAssemblyStates.size != 1) {
            throw IllegalStateException("There can only be one input assembly, found ${inputAssemblyStates.size}")
        }

        // Only topology and primitiveRestartEnable are read from this row; its attributes list is
        // always empty.
        val inputAssembly = inputAssemblyStates.first()

        VertexInput(attributes, inputAssembly.topology, inputAssembly.primitiveRestartEnable)
    }

    /**
     * VertexInput is used here only as a row holder. The join swaps the stored numeric topology
     * for its name, and valueOf throws IllegalArgumentException if that name has no matching enum
     * constant.
     */
    private fun selectInputAssemblyStates(pipeline: Int): List<VertexInput> = InputAssemblyStatesTable
        .innerJoin(VkPrimitiveTopologyTable, { InputAssemblyStatesTable.topology }, { VkPrimitiveTopologyTable.value })
        .select(
            InputAssemblyStatesTable.pipeline,
            VkPrimitiveTopologyTable.valueName,
            InputAssemblyStatesTable.primitiveRestartEnable,
        )
        .where { InputAssemblyStatesTable.pipeline.eq(pipeline) }
        .map {
            VertexInput(
                topology = VkPrimitiveTopology.valueOf(it[VkPrimitiveTopologyTable.valueName]),
                primitiveRestartEnable = VkBool32.from(it[InputAssemblyStatesTable.primitiveRestartEnable].toInt()),
                attributes = emptyList()
            )
        }

    /**
     * Inner joins drop any attribute with no binding of the same number in the same vertex input
     * state, and any row whose format or input rate value has no name row.
     */
    private fun selectVertexInputAttributes(pipeline: Int): List<VertexInputAttribute> {

        // The extra constraint on the binding join pairs each attribute with its own binding.
        // Without it, every attribute would be repeated once for each binding in the state.
        val vertexAttributeQuery = VertexInputStatesTable
            .innerJoin(
                otherTable = VertexInputStateAttributeDescriptionsTable,
                onColumn = { VertexInputStatesTable.stateId },
                otherColumn = { VertexInputStateAttributeDescriptionsTable.vertexInputState }
            )
            .innerJoin(
                otherTable = VertexInputStateBindingDescriptionsTable,
                onColumn = { VertexInputStatesTable.stateId },
                otherColumn = { VertexInputStateBindingDescriptionsTable.vertexInputState },
                additionalConstraint = {
                    VertexInputStateAttributeDescriptionsTable.binding.eq(VertexInputStateBindingDescriptionsTable.binding)
                }
            )
            .innerJoin(
                otherTable = VkVertexInputRateTable,
                onColumn = { VertexInputStateBindingDescriptionsTable.inputRate },
                otherColumn = { VkVertexInputRateTable.value },
            )
            .innerJoin(
                otherTable = VkFormatTable,
                onColumn = { VertexInputStateAttributeDescriptionsTable.format },
                otherColumn = { VkFormatTable.value },
            )

        return vertexAttributeQuery
            .select(
                VertexInputStatesTable.pipeline,
                VertexInputStateAttributeDescriptionsTable.binding,
                VertexInputStateAttributeDescriptionsTable.location,
                VertexInputStateAttributeDescriptionsTable.offset,
                VertexInputStateBindingDescriptionsTable.stride,
                VkFormatTable.valueName,
                VkVertexInputRateTable.valueName,
            )
            .where {
                // If a pipeline has several vertex input states, their attributes are merged into
                // one list.
                VertexInputStatesTable.pipeline.eq(pipeline)
            }
            .orderBy(VertexInputStateAttributeDescriptionsTable.location to SortOrder.ASC)
            .map {
                // Binding fields are copied into each attribute. For example, attributes at
                // locations 0 and 1 that both use binding 0 with stride 20 each carry stride 20
                // and the same input rate.
                VertexInputAttribute(
                    binding = it[VertexInputStateAttributeDescriptionsTable.binding].toInt(),
                    stride = it[VertexInputStateBindingDescriptionsTable.stride].toInt(),
                    inputRate = VkVertexInputRate.valueOf(it[VkVertexInputRateTable.valueName]),
                    location = it[VertexInputStateAttributeDescriptionsTable.location].toInt(),
                    format = VkFormat.valueOf(it[VkFormatTable.valueName]),
                    offset = it[VertexInputStateAttributeDescriptionsTable.offset].toInt(),
                )
            }
    }
}
