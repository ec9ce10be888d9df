/*
 * Reads the recorded state of one draw from a SQL database through Exposed queries and turns the
 * rows into DrawState values and record objects. Most private fetchers follow one pattern: they
 * select the DrawInstancesTable row for the requested instanceId, then run a second query inside
 * flatMap keyed by that row's stateInstance or commandBufferInstance column, so an unknown draw ID
 * ends as an empty list or null. Single-valued fetchers mostly end in singleOrNull, which also
 * gives null when the second query returns more than one row, while list fetchers return rows in
 * no guaranteed order because no query sorts. The fetchers run queries directly and so must be
 * called inside an Exposed transaction; getEventID opens one on Dispatchers.IO. As a data class,
 * two instances are equal when they wrap the same database.
 */
package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.sql.tables.BuffersTable
import com.google.sherlock.frame.data.sql.tables.CommandBufferInstancesTable
import com.google.sherlock.frame.data.sql.tables.CommandBuffersTable
import com.google.sherlock.frame.data.sql.tables.CommandsTable
import com.google.sherlock.frame.data.sql.tables.DrawInstanceIndirectInfosTable
import com.google.sherlock.frame.data.sql.tables.DrawInstancesTable
import com.google.sherlock.frame.data.sql.tables.FramebuffersTable
import com.google.sherlock.frame.data.sql.tables.PipelinePushConstantRangesTable
import com.google.sherlock.frame.data.sql.tables.PipelineStagesTable
import com.google.sherlock.frame.data.sql.tables.PipelinesTable
import com.google.sherlock.frame.data.sql.tables.RenderPassInstancesTable
import com.google.sherlock.frame.data.sql.tables.RenderPassesTable
import com.google.sherlock.frame.data.sql.tables.SecondaryCommandBufferExecutionsTable
import com.google.sherlock.frame.data.sql.tables.ShaderModulesTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicBlendConstantsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicDepthBiasTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicDepthBoundsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicLineWidthsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicScissorsTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilCompareMasksBackTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilCompareMasksFrontTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilReferencesBackTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilReferencesFrontTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilWriteMasksBackTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicStencilWriteMasksFrontTable
import com.google.sherlock.frame.data.sql.tables.StateDynamicViewportsTable
import com.google.sherlock.frame.data.sql.tables.StateIndexBufferBindingsTable
import com.google.sherlock.frame.data.sql.tables.StateInstanceEntriesTable
import com.google.sherlock.frame.data.sql.tables.StatePipelineBindingsTable
import com.google.sherlock.frame.data.sql.tables.StateVertexBufferBindingsTable
import com.google.sherlock.frame.data.sql.tables.VkPipelineBindPointTable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.exposed.v1.core.Join
import org.jetbrains.exposed.v1.core.JoinType
import org.jetbrains.exposed.v1.core.alias
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.leftJoin
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.selectAll
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

/**
 * Implementation of [DrawStateDataSource] backed by a SQL [database].
 */
data class SqlDrawStateDataSource(private val database: Database) : DrawStateDataSource {

  /**
   * A lightweight snapshot of secondary command buffer execution data used by the transform.
   */
  private data class SecondaryExecutionInfo(
    val instanceId: Long,
    val vkCmdExecuteCommands: Long,
    val secondaryHandle: Long,
  )

  /**
   * Builds the returned execution from the snapshot by copying only vkCmdExecuteCommands; the
   * handle comes from the argument, not from the snapshot's own fields.
   */
  private fun SecondaryExecutionInfo.toExecution(secondaryCommandBufferHandle: Long) =
    DrawState.SecondaryCommandBufferExecution(
      vkCmdExecuteCommands = vkCmdExecuteCommands,
      secondaryCommandBufferHandle = secondaryCommandBufferHandle,
    )

  /**
   * Returns the draw instance row paired with its command buffer's key, or null when the ID
   * matches no row or the joins produce more than one.
   */
  private fun fetchDrawInstanceRecord(targetDrawInstance: DrawInstanceId): DrawInstanceRecord? {
    /**
     * Inner joins mean that a draw whose command buffer instance or command buffer row is absent
     * produces no row at all, and so gives null rather than a record with gaps.
     */
    return DrawInstancesTable.innerJoin(
        CommandBufferInstancesTable,
        { DrawInstancesTable.commandBufferInstance },
        { CommandBufferInstancesTable.instanceId },
      )
      .innerJoin(
        CommandBuffersTable,
        { CommandBufferInstancesTable.commandBuffer },
        { CommandBuffersTable.bufferId },
      )
      .selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .map { row ->
        val commandBufferHandle = row[CommandBuffersTable.bufferId].value
        // The value passed as the handle is the joined CommandBuffersTable bufferId key, unwrapped
        // from its entity ID with value.
        DrawInstanceRecord(row, commandBufferHandle)
      }
      .singleOrNull()
  }

  /** Fetches optional indirect-draw buffer parameters for [targetDrawInstance]. */
  private fun fetchIndirectDrawParameters(targetDrawInstance: DrawInstanceId): IndirectDrawParameters? {
    // Selects the indirect info's offset, draw count and stride plus every BuffersTable column, so
    // BuffersTable.singleRow can rebuild the indirect buffer from the same result row. A draw with
    // no DrawInstanceIndirectInfosTable row gives an empty inner join and therefore null, and the
    // conversion to IndirectDrawParameters runs only when exactly one row matched.
    return DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .flatMap { drawRow ->
        DrawInstanceIndirectInfosTable.innerJoin(
            BuffersTable,
            { DrawInstanceIndirectInfosTable.indirectBuffer },
            { BuffersTable.bufferId },
          )
          .select(
            listOf(
              DrawInstanceIndirectInfosTable.offset,
              DrawInstanceIndirectInfosTable.drawCount,
              DrawInstanceIndirectInfosTable.stride,
            ) + BuffersTable.columns
          )
          .where { DrawInstanceIndirectInfosTable.drawInstance eq drawRow[DrawInstancesTable.drawInstanceId] }
          .map { IndirectInfoRecord(it, BuffersTable.singleRow(it)) }
      }
      .singleOrNull()
      ?.toIndirectDrawParameters()
  }

  /** Returns the render pass instance ID that encloses [targetDrawInstance]. */
  private fun fetchRenderPassInstanceId(targetDrawInstance: DrawInstanceId): Long {
    // Ends in single() rather than singleOrNull, so it throws NoSuchElementException when the draw
    // ID is unknown or no render pass instance shares the draw's command buffer instance, and
    // IllegalArgumentException when several do; it never returns a missing value.
    return DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .flatMap { drawRow ->
        // Link the draw instance's command buffer instance to the render pass instance that records it.
        RenderPassInstancesTable.innerJoin(
            CommandBufferInstancesTable,
            { RenderPassInstancesTable.commandBufferInstance },
            { CommandBufferInstancesTable.instanceId },
          )
          .select(RenderPassInstancesTable.instanceId)
          .where { CommandBufferInstancesTable.instanceId eq drawRow[DrawInstancesTable.commandBufferInstance] }
          .map { it[RenderPassInstancesTable.instanceId].value }
      }
      .single()
  }

  /**
   * Retrieves secondary command buffer execution details for [targetDrawInstance], or null if
   * there are none.
   */
  private fun fetchSecondaryExecution(targetDrawInstance: DrawInstanceId): DrawState.SecondaryCommandBufferExecution? {
    // Self-join aliases: parentBufferTable resolves the primary CB instance; secondaryBufferTable
    // resolves the secondary CB instance.
    val parentBufferTable = CommandBufferInstancesTable.alias("parent_cb_inst")
    // Joins the parent instance to its CommandBuffersTable row so the query can require that the
    // parent buffer is not itself marked secondary.
    val parentBufferObjTable = CommandBuffersTable.alias("parent_cb_obj")
    // A second alias with its own name is needed because CommandBufferInstancesTable is joined
    // twice; with one name the parent and secondary columns would be ambiguous in SQL.
    val secondaryBufferTable = CommandBufferInstancesTable.alias("secondary_cb_inst")

    // Finds the executions whose parent instance is the draw's command buffer instance and whose
    // parent buffer has isSecondary false. If that primary buffer executed two secondaries, two
    // rows come back and singleOrNull turns the result into null.
    return DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .flatMap { drawRow ->
        SecondaryCommandBufferExecutionsTable.innerJoin(
            parentBufferTable,
            { SecondaryCommandBufferExecutionsTable.parentCommandBufferInstance },
            { parentBufferTable[CommandBufferInstancesTable.instanceId] },
          )
          .innerJoin(
            secondaryBufferTable,
            { SecondaryCommandBufferExecutionsTable.secondaryCommandBufferInstance },
            { secondaryBufferTable[CommandBufferInstancesTable.instanceId] },
          )
          .innerJoin(
            parentBufferObjTable,
            { parentBufferTable[CommandBufferInstancesTable.commandBuffer] },
            { parentBufferObjTable[CommandBuffersTable.bufferId] },
          )
          .select(
            SecondaryCommandBufferExecutionsTable.instanceId,
            SecondaryCommandBufferExecutionsTable.vkCmdExecuteCommands,
            secondaryBufferTable[CommandBufferInstancesTable.commandBuffer],
          )
          .where {
            (parentBufferTable[CommandBufferInstancesTable.instanceId] eq drawRow[DrawInstancesTable.commandBufferInstance]) and
              (parentBufferObjTable[CommandBuffersTable.isSecondary] eq false)
          }
          .map {
            // The secondary buffer's key is read through the secondary alias and unwrapped with
            // value to a plain Long.
            SecondaryExecutionInfo(
              instanceId = it[SecondaryCommandBufferExecutionsTable.instanceId].value,
              vkCmdExecuteCommands = it[SecondaryCommandBufferExecutionsTable.vkCmdExecuteCommands],
              secondaryHandle = it[secondaryBufferTable[CommandBufferInstancesTable.commandBuffer]].value,
            )
          }
      }
      .singleOrNull()
      ?.let { secondaryExecution ->
        secondaryExecution.toExecution(
          secondaryExecution.secondaryHandle
        )
      }
  }

  /** Returns the graphics pipeline handle bound at [targetDrawInstance]. */
  private fun fetchBoundGraphicsPipelineInstance(targetDrawInstance: DrawInstanceId): Long? {
    // Collects the pipelines bound in the draw's state; the join with VkPipelineBindPointTable
    // only keeps bindings whose bindPoint has a matching value row and does not narrow to one bind
    // point. No bound pipeline, or more than one, reaches the early return and gives null.
    val stateRow =
      DrawInstancesTable.selectAll()
        .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
        .flatMap { drawRow ->
          StateInstanceEntriesTable.innerJoin(
              StatePipelineBindingsTable,
              { StateInstanceEntriesTable.stateId },
              { StatePipelineBindingsTable.stateId },
            )
            .innerJoin(
              VkPipelineBindPointTable,
              { StatePipelineBindingsTable.bindPoint },
              { VkPipelineBindPointTable.value },
            )
            .innerJoin(PipelinesTable, { StatePipelineBindingsTable.pipeline }, { PipelinesTable.pipelineId })
            .select(PipelinesTable.columns)
            .where {
              // Filtering on the draw row's stateInstance restricts the bindings to those recorded
              // for this draw's state instance.
              StateInstanceEntriesTable.stateId eq
                drawRow[DrawInstancesTable.stateInstance]
            }
            .map { BoundGraphicsPipelineStateRecord(it) }
        }
        .singleOrNull() ?: return null

    // Delegates to the record to turn the selected PipelinesTable columns into the returned
    // handle.
    return stateRow.resolveGraphicsPipelineHandle()
  }

  /** Returns all vertex buffer bindings active at [targetDrawInstance]. */
  private fun fetchVertexBindings(targetDrawInstance: DrawInstanceId): List<DrawState.BufferBinding> {
    // Returns one binding per joined row; an unknown draw or a state with no vertex bindings gives
    // an empty list, and callers needing bindingIndex order must sort it themselves.
    return DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .flatMap { drawRow ->
        StateInstanceEntriesTable.innerJoin(
            StateVertexBufferBindingsTable,
            { StateInstanceEntriesTable.stateId },
            { StateVertexBufferBindingsTable.stateId },
          )
          .innerJoin(BuffersTable, { StateVertexBufferBindingsTable.buffer }, { BuffersTable.bufferId })
          .select(
            StateVertexBufferBindingsTable.bindingIndex,
            StateVertexBufferBindingsTable.deviceAddress,
            BuffersTable.handle,
            StateVertexBufferBindingsTable.offset,
            StateVertexBufferBindingsTable.size,
            StateVertexBufferBindingsTable.stride,
          )
          .where {
            StateInstanceEntriesTable.stateId eq
              drawRow[DrawInstancesTable.stateInstance]
          }
          .map {
            // bufferHandle comes from the joined BuffersTable row rather than the binding row, and
            // the nullable size is converted with toInt() only when present.
            DrawState.BufferBinding(
              bindingIndex = it[StateVertexBufferBindingsTable.bindingIndex],
              deviceAddress = it[StateVertexBufferBindingsTable.deviceAddress],
              bufferHandle = it[BuffersTable.handle],
              offset = it[StateVertexBufferBindingsTable.offset],
              size = it[StateVertexBufferBindingsTable.size]?.toInt(),
              stride = it[StateVertexBufferBindingsTable.stride],
            )
          }
      }
  }

  /** Returns the index buffer binding active at [targetDrawInstance], or null for non-indexed draws. */
  private fun fetchIndexBinding(targetDrawInstance: DrawInstanceId): DrawState.IndexBufferBinding? {
    // A state with no index binding produces no row, so non-indexed draws return null; two index
    // binding rows for one state would also give null through singleOrNull.
    return DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .flatMap { drawRow ->
        StateInstanceEntriesTable.innerJoin(
            StateIndexBufferBindingsTable,
            { StateInstanceEntriesTable.stateId },
            { StateIndexBufferBindingsTable.stateId },
          )
          .innerJoin(BuffersTable, { StateIndexBufferBindingsTable.buffer }, { BuffersTable.bufferId })
          .select(
            StateIndexBufferBindingsTable.indexType,
            StateIndexBufferBindingsTable.deviceAddress,
            BuffersTable.handle,
            StateIndexBufferBindingsTable.offset,
            StateIndexBufferBindingsTable.size,
          )
          .where {
            StateInstanceEntriesTable.stateId eq drawRow[DrawInstancesTable.stateInstance]
          }
          .map {
            // Same mapping as a vertex binding without a stride; a missing size stays null.
            DrawState.IndexBufferBinding(
              indexType = it[StateIndexBufferBindingsTable.indexType],
              deviceAddress = it[StateIndexBufferBindingsTable.deviceAddress],
              bufferHandle = it[BuffersTable.handle],
              offset = it[StateIndexBufferBindingsTable.offset],
              size = it[StateIndexBufferBindingsTable.size]?.toInt(),
            )
          }
      }
      .singleOrNull()
  }

  /** Returns all shader stage bindings for the pipeline bound at [targetDrawInstance]. */
  private fun fetchShaderStages(targetDrawInstance: DrawInstanceId): List<DrawState.ShaderStageBinding> {
    // Stages come from every pipeline bound in the draw's state, because the filter is on stateId
    // alone and not on bind point. The left join keeps stages with no matching ShaderModulesTable
    // row, whose module handle column then reads as null.
    return DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .flatMap { drawRow ->
        PipelineStagesTable.leftJoin(
            ShaderModulesTable,
            { PipelineStagesTable.shaderModule },
            { ShaderModulesTable.moduleId },
          )
          .join(PipelinesTable, JoinType.INNER, PipelineStagesTable.pipeline, PipelinesTable.pipelineId)
          .join(StatePipelineBindingsTable, JoinType.INNER, PipelinesTable.pipelineId, StatePipelineBindingsTable.pipeline)
          .join(
            StateInstanceEntriesTable,
            JoinType.INNER,
            StatePipelineBindingsTable.stateId,
            StateInstanceEntriesTable.stateId,
          )
          .select(
            PipelineStagesTable.stage,
            ShaderModulesTable.handle,
            PipelineStagesTable.entryPoint,
            PipelineStagesTable.pushConstantsResourceId,
            PipelineStagesTable.dispatchResourceId,
            PipelineStagesTable.specializationInfoId,
          )
          .where {
            // Joining through the bindings and state entries before filtering means pipelines not
            // bound in this state contribute no stages.
            StateInstanceEntriesTable.stateId eq
              drawRow[DrawInstancesTable.stateInstance]
          }
          .map {
            // The stored stage value is converted with toUInt(); the entry point and the three
            // resource IDs are passed through as stored.
            DrawState.ShaderStageBinding(
              stage = it[PipelineStagesTable.stage].toUInt(),
              moduleHandle = it[ShaderModulesTable.handle],
              entryPoint = it[PipelineStagesTable.entryPoint],
              pushConstantsResourceId = it[PipelineStagesTable.pushConstantsResourceId],
              dispatchResourceId = it[PipelineStagesTable.dispatchResourceId],
              specializationInfoId = it[PipelineStagesTable.specializationInfoId],
            )
          }
      }
  }

  /** Returns all push constant ranges declared on the pipeline bound at [targetDrawInstance]. */
  private fun fetchPushConstants(targetDrawInstance: DrawInstanceId): List<DrawState.PushConstantRange> {
    // Ranges are linked to a pipeline through its pipelineLayout, not its pipelineId, so each
    // bound pipeline contributes every range of its layout; two bound pipelines sharing one layout
    // would each contribute that layout's ranges, listing them twice.
    return DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .flatMap { drawRow ->
        PipelinesTable.innerJoin(
            PipelinePushConstantRangesTable,
            { PipelinesTable.pipelineLayout },
            { PipelinePushConstantRangesTable.pipelineLayout },
          )
          .join(StatePipelineBindingsTable, JoinType.INNER, PipelinesTable.pipelineId, StatePipelineBindingsTable.pipeline)
          .join(
            StateInstanceEntriesTable,
            JoinType.INNER,
            StatePipelineBindingsTable.stateId,
            StateInstanceEntriesTable.stateId,
          )
          .select(
            PipelinePushConstantRangesTable.stageFlags,
            PipelinePushConstantRangesTable.offset,
            PipelinePushConstantRangesTable.size,
          )
          .where {
            StateInstanceEntriesTable.stateId eq
              drawRow[DrawInstancesTable.stateInstance]
          }
          .map {
            // size is converted with toInt(); stageFlags and offset are copied as stored.
            DrawState.PushConstantRange(
              stageFlags = it[PipelinePushConstantRangesTable.stageFlags],
              offset = it[PipelinePushConstantRangesTable.offset],
              size = it[PipelinePushConstantRangesTable.size].toInt(),
            )
          }
      }
  }

  /** Returns all viewport entries set dynamically at [targetDrawInstance]. */
  private fun fetchDynamicViewports(targetDrawInstance: DrawInstanceId): List<DrawState.Viewport> {
    // Returns one Viewport per stored row of the draw's state, in whatever order the database
    // yields; callers that need slot order can sort on index.
    return DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .flatMap { drawRow ->
        StateInstanceEntriesTable.innerJoin(
            StateDynamicViewportsTable,
            { StateInstanceEntriesTable.stateId },
            { StateDynamicViewportsTable.stateId },
          )
          .select(
            StateDynamicViewportsTable.index,
            StateDynamicViewportsTable.x,
            StateDynamicViewportsTable.y,
            StateDynamicViewportsTable.width,
            StateDynamicViewportsTable.height,
            StateDynamicViewportsTable.minDepth,
            StateDynamicViewportsTable.maxDepth,
          )
          .where {
            StateInstanceEntriesTable.stateId eq
              drawRow[DrawInstancesTable.stateInstance]
          }
          .map {
            DrawState.Viewport(
              index = it[StateDynamicViewportsTable.index],
              x = it[StateDynamicViewportsTable.x],
              y = it[StateDynamicViewportsTable.y],
              width = it[StateDynamicViewportsTable.width],
              height = it[StateDynamicViewportsTable.height],
              minDepth = it[StateDynamicViewportsTable.minDepth],
              maxDepth = it[StateDynamicViewportsTable.maxDepth],
            )
          }
      }
  }

  /** Returns the dynamically-set scissor test region at [targetDrawInstance], or null if unset. */
  private fun fetchDynamicScissors(targetDrawInstance: DrawInstanceId): DrawState.Scissor? {
    // Selects the index column yet returns a single Scissor: exactly one scissor row gives it,
    // while no row or several rows give null.
    return DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .flatMap { drawRow ->
        StateInstanceEntriesTable.innerJoin(
            StateDynamicScissorsTable,
            { StateInstanceEntriesTable.stateId },
            { StateDynamicScissorsTable.stateId },
          )
          .select(
            StateDynamicScissorsTable.index,
            StateDynamicScissorsTable.x,
            StateDynamicScissorsTable.y,
            StateDynamicScissorsTable.width,
            StateDynamicScissorsTable.height,
          )
          .where {
            StateInstanceEntriesTable.stateId eq
              drawRow[DrawInstancesTable.stateInstance]
          }
          .map {
            DrawState.Scissor(
              index = it[StateDynamicScissorsTable.index],
              x = it[StateDynamicScissorsTable.x],
              y = it[StateDynamicScissorsTable.y],
              width = it[StateDynamicScissorsTable.width],
              height = it[StateDynamicScissorsTable.height],
            )
          }
      }
      .singleOrNull()
  }

  /** Returns the line width set dynamically at [targetDrawInstance], or null if unset. */
  private fun fetchDynamicLineWidth(targetDrawInstance: DrawInstanceId): DrawState.LineWidth? {
    // Line width is one value per state, so no row or more than one row gives null.
    return DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .flatMap { drawRow ->
        StateInstanceEntriesTable.innerJoin(
            StateDynamicLineWidthsTable,
            { StateInstanceEntriesTable.stateId },
            { StateDynamicLineWidthsTable.stateId },
          )
          .select(StateDynamicLineWidthsTable.lineWidth)
          .where {
            StateInstanceEntriesTable.stateId eq
              drawRow[DrawInstancesTable.stateInstance]
          }
          .map { DrawState.LineWidth(it[StateDynamicLineWidthsTable.lineWidth]) }
      }
      .singleOrNull()
  }

  /** Returns the depth bias configuration set dynamically at [targetDrawInstance]. */
  private fun fetchDynamicDepthBias(targetDrawInstance: DrawInstanceId): DrawState.DepthBias? {
    // Reads the three depth bias values from one row; null when the state has no depth bias row or
    // more than one.
    return DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .flatMap { drawRow ->
        StateInstanceEntriesTable.innerJoin(
            StateDynamicDepthBiasTable,
            { StateInstanceEntriesTable.stateId },
            { StateDynamicDepthBiasTable.stateId },
          )
          .select(
            StateDynamicDepthBiasTable.constantFactor,
            StateDynamicDepthBiasTable.clamp,
            StateDynamicDepthBiasTable.slopeFactor,
          )
          .where {
            StateInstanceEntriesTable.stateId eq
              drawRow[DrawInstancesTable.stateInstance]
          }
          .map {
            DrawState.DepthBias(
              constantFactor = it[StateDynamicDepthBiasTable.constantFactor],
              clamp = it[StateDynamicDepthBiasTable.clamp],
              slopeFactor = it[StateDynamicDepthBiasTable.slopeFactor],
            )
          }
      }
      .singleOrNull()
  }

  /** Returns the blend constants (R, G, B, A) set dynamically at [targetDrawInstance]. */
  private fun fetchDynamicBlendConstants(targetDrawInstance: DrawInstanceId): DrawState.BlendConstants? {
    // null when the state has no blend constants row; otherwise the four channels are copied as
    // stored.
    return DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .flatMap { drawRow ->
        StateInstanceEntriesTable.innerJoin(
            StateDynamicBlendConstantsTable,
            { StateInstanceEntriesTable.stateId },
            { StateDynamicBlendConstantsTable.stateId },
          )
          .select(
            StateDynamicBlendConstantsTable.red,
            StateDynamicBlendConstantsTable.green,
            StateDynamicBlendConstantsTable.blue,
            StateDynamicBlendConstantsTable.alpha,
          )
          .where {
            StateInstanceEntriesTable.stateId eq
              drawRow[DrawInstancesTable.stateInstance]
          }
          .map {
            DrawState.BlendConstants(
              red = it[StateDynamicBlendConstantsTable.red],
              green = it[StateDynamicBlendConstantsTable.green],
              blue = it[StateDynamicBlendConstantsTable.blue],
              alpha = it[StateDynamicBlendConstantsTable.alpha],
            )
          }
      }
      .singleOrNull()
  }

  /** Returns the depth bounds configuration set dynamically at [targetDrawInstance]. */
  private fun fetchDynamicDepthBounds(targetDrawInstance: DrawInstanceId): DrawState.DepthBounds? {
    // The stored column names differ from the DrawState field names: minDepthBounds feeds minDepth
    // and maxDepthBounds feeds maxDepth.
    return DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .flatMap { drawRow ->
        StateInstanceEntriesTable.innerJoin(
            StateDynamicDepthBoundsTable,
            { StateInstanceEntriesTable.stateId },
            { StateDynamicDepthBoundsTable.stateId },
          )
          .select(
            StateDynamicDepthBoundsTable.minDepthBounds,
            StateDynamicDepthBoundsTable.maxDepthBounds,
          )
          .where {
            StateInstanceEntriesTable.stateId eq
              drawRow[DrawInstancesTable.stateInstance]
          }
          .map {
            DrawState.DepthBounds(
              minDepth = it[StateDynamicDepthBoundsTable.minDepthBounds],
              maxDepth = it[StateDynamicDepthBoundsTable.maxDepthBounds],
            )
          }
      }
      .singleOrNull()
  }

  /** Returns the front and back stencil compare masks set dynamically at [targetDrawInstance]. */
  private fun fetchDynamicStencilCompareMask(targetDrawInstance: DrawInstanceId): Pair<Int, Int>? {
    // Unlike the flatMap pattern, the stencil fetchers read the draw row once with limit(1) and
    // reuse it for both face queries; an unknown draw returns null here before any stencil query
    // runs.
    val drawRow = DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .limit(1)
      .singleOrNull() ?: return null
    // This stateInstance value is the key both face queries below filter on.
    val stateInstanceId = drawRow[DrawInstancesTable.stateInstance]

    // Front and back compare masks live in separate tables, so each face needs its own query; a
    // missing front row returns null before the back query runs.
    val front = StateInstanceEntriesTable.innerJoin(
        StateDynamicStencilCompareMasksFrontTable,
        { StateInstanceEntriesTable.stateId },
        { StateDynamicStencilCompareMasksFrontTable.stateId },
      )
      .select(StateDynamicStencilCompareMasksFrontTable.compareMask)
      .where { StateInstanceEntriesTable.stateId eq stateInstanceId }
      .map { it[StateDynamicStencilCompareMasksFrontTable.compareMask] }
      .singleOrNull() ?: return null
    // If only the front mask was recorded, this query is empty and the whole pair becomes null, so
    // callers never receive one face without the other.
    val back = StateInstanceEntriesTable.innerJoin(
        StateDynamicStencilCompareMasksBackTable,
        { StateInstanceEntriesTable.stateId },
        { StateDynamicStencilCompareMasksBackTable.stateId },
      )
      .select(StateDynamicStencilCompareMasksBackTable.compareMask)
      .where { StateInstanceEntriesTable.stateId eq stateInstanceId }
      .map { it[StateDynamicStencilCompareMasksBackTable.compareMask] }
      .singleOrNull() ?: return null
    // The pair is ordered front first and back second, which fetchDynamicStencilState relies on
    // when destructuring.
    return front to back
  }

  /** Returns the front and back stencil write masks set dynamically at [targetDrawInstance]. */
  private fun fetchDynamicStencilWriteMask(targetDrawInstance: DrawInstanceId): Pair<Int, Int>? {
    // Same shape as the compare mask fetcher: one draw lookup, then a front and a back query, with
    // any missing piece making the pair null.
    val drawRow = DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .limit(1)
      .singleOrNull() ?: return null
    val stateInstanceId = drawRow[DrawInstancesTable.stateInstance]

    // Front write mask; no row or several rows end the method with null.
    val front = StateInstanceEntriesTable.innerJoin(
        StateDynamicStencilWriteMasksFrontTable,
        { StateInstanceEntriesTable.stateId },
        { StateDynamicStencilWriteMasksFrontTable.stateId },
      )
      .select(StateDynamicStencilWriteMasksFrontTable.writeMask)
      .where { StateInstanceEntriesTable.stateId eq stateInstanceId }
      .map { it[StateDynamicStencilWriteMasksFrontTable.writeMask] }
      .singleOrNull() ?: return null
    // Back write mask; checked only after the front mask was found.
    val back = StateInstanceEntriesTable.innerJoin(
        StateDynamicStencilWriteMasksBackTable,
        { StateInstanceEntriesTable.stateId },
        { StateDynamicStencilWriteMasksBackTable.stateId },
      )
      .select(StateDynamicStencilWriteMasksBackTable.writeMask)
      .where { StateInstanceEntriesTable.stateId eq stateInstanceId }
      .map { it[StateDynamicStencilWriteMasksBackTable.writeMask] }
      .singleOrNull() ?: return null
    // Front first, back second, matching the other stencil pairs.
    return front to back
  }

  /** Returns the front and back stencil references set dynamically at [targetDrawInstance]. */
  private fun fetchDynamicStencilReference(targetDrawInstance: DrawInstanceId): Pair<Int, Int>? {
    // Same lookup as the other stencil fetchers; an unknown draw gives null.
    val drawRow = DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .limit(1)
      .singleOrNull() ?: return null
    val stateInstanceId = drawRow[DrawInstancesTable.stateInstance]

    // Front reference; a missing or duplicated row ends the method with null.
    val front = StateInstanceEntriesTable.innerJoin(
        StateDynamicStencilReferencesFrontTable,
        { StateInstanceEntriesTable.stateId },
        { StateDynamicStencilReferencesFrontTable.stateId },
      )
      .select(StateDynamicStencilReferencesFrontTable.reference)
      .where { StateInstanceEntriesTable.stateId eq stateInstanceId }
      .map { it[StateDynamicStencilReferencesFrontTable.reference] }
      .singleOrNull() ?: return null
    // Back reference; runs only after the front reference was found.
    val back = StateInstanceEntriesTable.innerJoin(
        StateDynamicStencilReferencesBackTable,
        { StateInstanceEntriesTable.stateId },
        { StateDynamicStencilReferencesBackTable.stateId },
      )
      .select(StateDynamicStencilReferencesBackTable.reference)
      .where { StateInstanceEntriesTable.stateId eq stateInstanceId }
      .map { it[StateDynamicStencilReferencesBackTable.reference] }
      .singleOrNull() ?: return null
    // Front first, back second, so the caller can destructure it like the mask pairs.
    return front to back
  }

  /**
   * Returns the dynamic stencil state for [targetDrawInstance], or null if any of the compare
   * mask, write mask or reference is unset.
   */
  private fun fetchDynamicStencilState(targetDrawInstance: DrawInstanceId): DrawState.StencilState? {
    // Each helper repeats the draw lookup, so a fully recorded stencil state costs nine queries,
    // three per helper. The Elvis returns short-circuit: a missing compare mask skips the write
    // mask and reference queries entirely.
    val (compareMaskFront, compareMaskBack) = fetchDynamicStencilCompareMask(targetDrawInstance) ?: return null
    // Runs only after both compare masks were found.
    val (writeMaskFront, writeMaskBack) = fetchDynamicStencilWriteMask(targetDrawInstance) ?: return null
    // Runs only after both write masks were found; a null here discards the masks already read.
    val (referenceFront, referenceBack) = fetchDynamicStencilReference(targetDrawInstance) ?: return null

    // Regroups the per-property pairs into per-face records: each pair's first element goes to
    // front and its second to back. For example compare masks (255, 15), write masks (1, 2) and
    // references (3, 4) give front (255, 1, 3) and back (15, 2, 4).
    return DrawState.StencilState(
      front = DrawState.StencilFaceState(
        compareMask = compareMaskFront,
        writeMask = writeMaskFront,
        reference = referenceFront,
      ),
      back = DrawState.StencilFaceState(
        compareMask = compareMaskBack,
        writeMask = writeMaskBack,
        reference = referenceBack,
      ),
    )
  }

  /** Returns the render pass, framebuffer, and extent for [targetDrawInstance]. */
  private fun fetchRenderPassAndFramebuffer(targetDrawInstance: DrawInstanceId): Triple<Long, Long, DrawState.ImageExtent> {
    // Finds the render pass instance recorded in the draw's command buffer instance and joins its
    // render pass and framebuffer. When the draw is unknown, no render pass instance matches, or
    // several match, the result is a Triple of two zero handles and a 0 by 0 extent instead of
    // null.
    return DrawInstancesTable.selectAll()
      .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
      .flatMap { drawRow ->
        RenderPassInstancesTable.innerJoin(
            RenderPassesTable,
            { RenderPassInstancesTable.renderPass },
            { RenderPassesTable.renderPassId },
          )
          .join(FramebuffersTable, JoinType.INNER, RenderPassInstancesTable.framebuffer, FramebuffersTable.framebufferId)
          .select(
            RenderPassesTable.handle,
            FramebuffersTable.handle,
            FramebuffersTable.width,
            FramebuffersTable.height,
            FramebuffersTable.layers,
          )
          .where {
            // Matching on commandBufferInstance links the draw to the render pass instance
            // recorded in the same command buffer instance, the same link
            // fetchRenderPassInstanceId uses.
            RenderPassInstancesTable.commandBufferInstance eq
              drawRow[DrawInstancesTable.commandBufferInstance]
          }
          .map {
            // Framebuffer width, height and layers are carried in the record, and
            // toRenderPassContext decides how they form the returned extent.
            RenderPassContextRecord(
              renderPassHandleId = it[RenderPassesTable.handle],
              framebufferHandleId = it[FramebuffersTable.handle],
              framebufferWidth = it[FramebuffersTable.width],
              framebufferHeight = it[FramebuffersTable.height],
              framebufferLayers = it[FramebuffersTable.layers],
            )
          }
      }
      .singleOrNull()
      ?.toRenderPassContext() ?: Triple(0L, 0L, DrawState.ImageExtent(0, 0))
  }

  /**
   * withContext(Dispatchers.IO) moves the blocking JDBC work off the caller's dispatcher, and
   * transaction(database) opens the Exposed transaction these queries need.
   */
  override suspend fun getEventID(targetDrawInstance: DrawInstanceId): Long? = withContext(Dispatchers.IO) {
    transaction(database) {
      // This first query only checks that the draw exists: an unknown ID returns null from the
      // transaction block through the labelled return before the join runs. When the draw exists
      // but has no matching command row, the inner join is empty and firstOrNull still gives null;
      // several matching rows give the first one.
      DrawInstancesTable.selectAll()
        .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
        .firstOrNull() ?: return@transaction null

      // Link to the CommandsTable to find the vqrInstanceId
      Join(DrawInstancesTable, CommandsTable, JoinType.INNER, DrawInstancesTable.command, CommandsTable.commandId)
        .select(CommandsTable.vqrInstanceId)
        .where { DrawInstancesTable.drawInstanceId eq targetDrawInstance.instanceId }
        .map { it[CommandsTable.vqrInstanceId] }
        .firstOrNull()
    }
  }
}
