/*
 * Reads one pipeline's vertex input stage from the SQL tables and builds a VertexInput. The public
 * get opens a suspend transaction, reads the input assembly settings and the state id, then passes
 * that id to two private helpers that load the binding and attribute lists. Enum columns are
 * joined to lookup tables so that stored values come back as constant names, which are turned into
 * enums with valueOf. The helpers open no transaction of their own, so they must run inside the
 * one opened by get.
 */
package com.google.sherlock.frame.data.sql.pipelines

import com.google.sherlock.frame.data.sql.tables.InputAssemblyStatesTable
import com.google.sherlock.frame.data.sql.tables.VertexInputStateAttributeDescriptionsTable
import com.google.sherlock.frame.data.sql.tables.VertexInputStateBindingDescriptionsTable
import com.google.sherlock.frame.data.sql.tables.VertexInputStatesTable
import com.google.sherlock.frame.data.sql.tables.VkFormatTable
import com.google.sherlock.frame.data.sql.tables.VkPrimitiveTopologyTable
import com.google.sherlock.frame.data.sql.tables.VkVertexInputRateTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums
import com.google.sherlock.frame.pipelines.stages.VertexInput
import com.google.sherlock.frame.vulkan.enums.VkFormat
import com.google.sherlock.frame.vulkan.enums.VkPrimitiveTopology
import com.google.sherlock.frame.vulkan.enums.VkVertexInputRate
import com.google.sherlock.frame.vulkan.types.VkPipelineInputAssemblyStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkVertexInputAttributeDescription
import com.google.sherlock.frame.vulkan.types.VkVertexInputBindingDescription

import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

object SqlGraphicsPipelineVertexInput {
  /** Loads the vertex input stage of [pipeline], or null if the pipeline has none. */
  suspend fun get(database: Database, pipeline: Int): VertexInput? {
    return suspendTransaction(database) {
      // Both joins are inner joins, so a pipeline whose vertex input row has no input assembly
      // row, or whose topology value is missing from the lookup table, yields no row and therefore
      // null.
      val stateComposition =
        VertexInputStatesTable.innerJoin(
            InputAssemblyStatesTable,
            { VertexInputStatesTable.pipeline },
            { InputAssemblyStatesTable.pipeline },
          )
          .innerJoin(
            VkPrimitiveTopologyTable,
            { InputAssemblyStatesTable.topology },
            { VkPrimitiveTopologyTable.value },
          )

      // With the standard Iterable singleOrNull, zero matching rows give null, and so do several.
      val result =
        stateComposition
          .select(
            VertexInputStatesTable.stateId,
            VkPrimitiveTopologyTable.valueName,
            InputAssemblyStatesTable.primitiveRestartEnable,
          )
          .where { VertexInputStatesTable.pipeline eq pipeline }
          .singleOrNull()

      if (result == null) {
        return@suspendTransaction null
      }

      // Converted to Int so it can key the child queries on vertexInputState.
      val stateId = result[VertexInputStatesTable.stateId].toInt()

      // The bindings and attributes queries run here, still inside this transaction. valueOf
      // throws if the stored topology name has no VkPrimitiveTopology constant.
      return@suspendTransaction VertexInput(
        inputAssembly =
          VkPipelineInputAssemblyStateCreateInfo(
            topology = VkPrimitiveTopology.valueOf(result[VkPrimitiveTopologyTable.valueName]),
            primitiveRestartEnable =
              with(SqlEnums) { result.toVkBool32(InputAssemblyStatesTable.primitiveRestartEnable) },
          ),
        bindings = selectVertexInputBindings(stateId),
        attributes = selectVertexInputAttributes(stateId),
      )
    }
  }

  /**
   * Loads the bindings of one vertex input state, sorted by binding number. For stored bindings 1
   * and 0, it returns 0 then 1. A state with no binding rows gives an empty list.
   */
  private fun selectVertexInputBindings(stateId: Int): List<VkVertexInputBindingDescription> {
    // The join swaps the stored input rate value for its constant name; a rate missing from the
    // lookup table drops that binding.
    var rates = VertexInputStateBindingDescriptionsTable.innerJoin(
        VkVertexInputRateTable,
        { VertexInputStateBindingDescriptionsTable.inputRate },
        { VkVertexInputRateTable.value },
      )

    return rates.select(
        VertexInputStateBindingDescriptionsTable.binding,
        VertexInputStateBindingDescriptionsTable.stride,
        VkVertexInputRateTable.valueName,
      )
      .where { VertexInputStateBindingDescriptionsTable.vertexInputState eq stateId }
      .orderBy(VertexInputStateBindingDescriptionsTable.binding to SortOrder.ASC)
      .map { it ->
        VkVertexInputBindingDescription(
          binding = it[VertexInputStateBindingDescriptionsTable.binding].toInt(),
          stride = it[VertexInputStateBindingDescriptionsTable.stride].toInt(),
          inputRate = VkVertexInputRate.valueOf(it[VkVertexInputRateTable.valueName]),
        )
      }
  }

  /**
   * Loads the attributes of one vertex input state, sorted by location so the order does not
   * depend on row storage. A state with no attribute rows gives an empty list.
   */
  private fun selectVertexInputAttributes(stateId: Int): List<VkVertexInputAttributeDescription> {
    // A format value missing from VkFormatTable drops that attribute from the result because the
    // join is inner.
    var formats = VertexInputStateAttributeDescriptionsTable.innerJoin(
        VkFormatTable,
        { VertexInputStateAttributeDescriptionsTable.format },
        { VkFormatTable.value },
      )

    // VkFormat.valueOf throws if a stored format name has no matching constant.
    return formats.select(
        VertexInputStateAttributeDescriptionsTable.location,
        VertexInputStateAttributeDescriptionsTable.binding,
        VkFormatTable.valueName,
        VertexInputStateAttributeDescriptionsTable.offset,
      )
      .where { VertexInputStateAttributeDescriptionsTable.vertexInputState eq stateId }
      .orderBy(VertexInputStateAttributeDescriptionsTable.location to SortOrder.ASC)
      .map { it ->
        VkVertexInputAttributeDescription(
          location = it[VertexInputStateAttributeDescriptionsTable.location].toInt(),
          binding = it[VertexInputStateAttributeDescriptionsTable.binding].toInt(),
          format = VkFormat.valueOf(it[VkFormatTable.valueName]),
          offset = it[VertexInputStateAttributeDescriptionsTable.offset].toInt(),
        )
      }
  }
}
