/*
 * Rebuilds the DrawState of one draw event from trace tables through Exposed, running all queries
 * in one suspended transaction. Both get overloads feed fetchDrawState. It reads the draw row and
 * its direct or indirect parameters, optionally the secondary execution record, and then the
 * render pass instance open at the right event together with its framebuffer. The draw's state
 * instance yields the bound graphics pipeline, the vertex and index bindings and the dynamic
 * values. The pipeline id yields shader stages, push constant ranges and fixed-function blocks.
 * Integer enum columns become typed Vulkan values through SqlEnums or resolveEnum.
 */
package com.google.sherlock.frame.data.draw

import androidx.compose.runtime.internal.StabilityInferred
import com.google.sherlock.frame.data.geometry.Buffer
import com.google.sherlock.frame.data.geometry.IndexBinding
import com.google.sherlock.frame.data.geometry.VertexBindings
import com.google.sherlock.frame.data.sql.pipelines.SqlColorBlendState
import com.google.sherlock.frame.data.sql.pipelines.SqlGraphicsPipelineRasterization
import com.google.sherlock.frame.data.sql.pipelines.SqlGraphicsPipelineStages
import com.google.sherlock.frame.data.sql.pipelines.SqlGraphicsPipelineVertexInput
import com.google.sherlock.frame.data.sql.tables.AttachmentBlendStatesTable
import com.google.sherlock.frame.data.sql.tables.BuffersTable
import com.google.sherlock.frame.data.sql.tables.CommandBufferInstancesTable
import com.google.sherlock.frame.data.sql.tables.CommandBuffersTable
import com.google.sherlock.frame.data.sql.tables.DepthStencilStatesTable
import com.google.sherlock.frame.data.sql.tables.DrawInstanceIndirectInfosTable
import com.google.sherlock.frame.data.sql.tables.DrawInstanceInfosTable
import com.google.sherlock.frame.data.sql.tables.DrawInstancesTable
import com.google.sherlock.frame.data.sql.tables.EnumTable
import com.google.sherlock.frame.data.sql.tables.FramebufferAttachmentsTable
import com.google.sherlock.frame.data.sql.tables.FramebuffersTable
import com.google.sherlock.frame.data.sql.tables.ImageViewsTable
import com.google.sherlock.frame.data.sql.tables.ImagesTable
import com.google.sherlock.frame.data.sql.tables.MultisampleStatesTable
import com.google.sherlock.frame.data.sql.tables.PipelineDynamicStatesTable
import com.google.sherlock.frame.data.sql.tables.PipelinePushConstantRangesTable
import com.google.sherlock.frame.data.sql.tables.PipelineStagesTable
import com.google.sherlock.frame.data.sql.tables.PipelinesTable
import com.google.sherlock.frame.data.sql.tables.RenderPassAttachmentsTable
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
import com.google.sherlock.frame.data.sql.tables.TessellationStatesTable
import com.google.sherlock.frame.data.sql.tables.VkAttachmentLoadOpTable
import com.google.sherlock.frame.data.sql.tables.VkAttachmentStoreOpTable
import com.google.sherlock.frame.data.sql.tables.VkCompareOpTable
import com.google.sherlock.frame.data.sql.tables.VkComponentSwizzleTable
import com.google.sherlock.frame.data.sql.tables.VkDynamicStateTable
import com.google.sherlock.frame.data.sql.tables.VkFormatTable
import com.google.sherlock.frame.data.sql.tables.VkImageLayoutTable
import com.google.sherlock.frame.data.sql.tables.VkIndexTypeTable
import com.google.sherlock.frame.data.sql.tables.VkPipelineBindPointTable
import com.google.sherlock.frame.data.sql.tables.VkSampleCountFlagBitsTable
import com.google.sherlock.frame.data.sql.tables.VkShaderStageFlagBitsTable
import com.google.sherlock.frame.data.sql.tables.VkStencilOpTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums
import com.google.sherlock.frame.pipelines.stages.FragmentShader
import com.google.sherlock.frame.pipelines.stages.GraphicsPipeline
import com.google.sherlock.frame.pipelines.stages.VertexShader
import com.google.sherlock.frame.resources.ComponentMapping
import com.google.sherlock.frame.resources.Image
import com.google.sherlock.frame.resources.ImageView
import com.google.sherlock.frame.resources.SubresourceRange
import com.google.sherlock.frame.shaders.BoundPushConstantRange
import com.google.sherlock.frame.shaders.ShaderStage
import com.google.sherlock.frame.vulkan.enums.VkAttachmentLoadOp
import com.google.sherlock.frame.vulkan.enums.VkAttachmentStoreOp
import com.google.sherlock.frame.vulkan.enums.VkBlendFactor
import com.google.sherlock.frame.vulkan.enums.VkBlendOp
import com.google.sherlock.frame.vulkan.enums.VkCompareOp
import com.google.sherlock.frame.vulkan.enums.VkComponentSwizzle
import com.google.sherlock.frame.vulkan.enums.VkDynamicState
import com.google.sherlock.frame.vulkan.enums.VkFormat
import com.google.sherlock.frame.vulkan.enums.VkImageLayout
import com.google.sherlock.frame.vulkan.enums.VkIndexType
import com.google.sherlock.frame.vulkan.enums.VkStencilOp
import com.google.sherlock.frame.vulkan.flags.Flags
import com.google.sherlock.frame.vulkan.flags.VkSampleCountFlagBits
import com.google.sherlock.frame.vulkan.flags.VkShaderStageFlagBits
import com.google.sherlock.frame.vulkan.types.VkExtent2D
import com.google.sherlock.frame.vulkan.types.VkOffset2D
import com.google.sherlock.frame.vulkan.types.VkPipelineColorBlendAttachmentState
import com.google.sherlock.frame.vulkan.types.VkPipelineDepthStencilStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkPipelineMultisampleStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkPipelineTessellationStateCreateInfo
import com.google.sherlock.frame.vulkan.types.VkRect2D
import com.google.sherlock.frame.vulkan.types.VkStencilOpState
import com.google.sherlock.frame.vulkan.types.VkViewport
import org.jetbrains.exposed.v1.core.Join
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.alias
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.greater
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.leftJoin
import org.jetbrains.exposed.v1.core.less
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

/**
 * Byte size of a tightly packed non-indexed indirect command: four 32-bit fields, as in the Vulkan
 * VkDrawIndirectCommand layout. fetchIndirectDrawParameters uses it when no usable stride was
 * recorded.
 */
private const val VK_DRAW_INDIRECT_COMMAND_SIZE = 16

/**
 * Byte size of a tightly packed indexed indirect command: five 32-bit fields, as in
 * VkDrawIndexedIndirectCommand. It is the stride fallback for indexed indirect draws.
 */
private const val VK_DRAW_INDEXED_INDIRECT_COMMAND_SIZE = 20

// Loads a draw's state from the database: the draw record, its parameters, the render pass and
// framebuffer, and the bound pipeline.
/**
 * Reads draw state by querying the trace tables in database.
 *
 * Reads draw state for a pipeline from the SQL tables; every fetch here is a read-only select.
 *
 * Enum and flag columns hold raw integers, which are turned back into typed Vulkan values through
 * SqlEnums.
 */
@StabilityInferred(parameters = 0)
class SqlDrawStateDataSource(
  private val database: Database,
) : DrawStateDataSource {
  /**
   * Looks up a draw recorded directly in a command buffer. Passing no secondary event makes
   * fetchDrawState treat the draw's own buffer as the primary one. Returns null when the draw row
   * or its parameters are missing.
   */
  override suspend fun get(drawApiEvent: Int): DrawState? =
    fetchDrawState(
      drawApiEvent = drawApiEvent,
      secondaryExecutionEvent = null,
    )

  /**
   * Looks up a draw recorded in a secondary command buffer as run by the execute-commands call at
   * secondaryExecutionEvent, so the same draw can be inspected once per execution. The argument
   * order is execution event first, draw event second.
   */
  override suspend fun get(
    secondaryExecutionEvent: Int,
    drawApiEvent: Int,
  ): DrawState? =
    fetchDrawState(
      drawApiEvent = drawApiEvent,
      secondaryExecutionEvent = secondaryExecutionEvent,
    )

  /**
   * Runs every lookup for one draw inside a single suspended Exposed transaction on database. The
   * private fetchers below issue their selects without opening a transaction of their own, so they
   * rely on being called from inside this block. Null comes back only when the draw record is
   * missing; a missing render pass instance or graphics pipeline binding throws instead.
   */
  private suspend fun fetchDrawState(
    drawApiEvent: Int,
    secondaryExecutionEvent: Int?,
  ): DrawState? = suspendTransaction(database) {
    // The labelled return leaves the transaction block with null. An unknown draw event, or a draw
    // with neither direct nor indirect parameters, therefore yields null from both get overloads.
    val drawInstanceRecord = fetchDrawInstanceRecord(drawApiEvent = drawApiEvent) ?: return@suspendTransaction null

    // Filled only when a secondary event was given. If no execution row matches this draw's
    // command buffer instance, or the parent instance column is null, it stays null and the draw
    // is treated as if recorded in a primary buffer.
    val secondaryExecutionInfo =
      secondaryExecutionEvent?.let { event ->
        fetchSecondaryExecution(
          secondaryExecutionEvent = event,
          commandBufferInstance = drawInstanceRecord.commandBufferInstance,
        )
      }

    // The render pass comes from the execution record when that record names one; otherwise it is
    // searched for in the primary buffer. Example: a draw at event 50 in a secondary buffer,
    // executed at event 80 with no recorded parent pass, looks for the parent buffer's render pass
    // instance that is open at event 80, not at 50.
    val activeRenderPassInstance =
      secondaryExecutionInfo?.parentRenderPassInstance ?: run {
        // With a matched secondary execution, the parent buffer instance stands in for the primary
        // one; without it, the draw's own buffer instance is used.
        val primaryCommandBufferInstance = secondaryExecutionInfo?.parentCommandBufferInstance ?: drawInstanceRecord.commandBufferInstance
        // The search uses the execute-commands event for a secondary execution because the draw's
        // own event comes earlier. fetchSecondaryExecution only matches when the secondary buffer
        // ended recording before it was executed.
        val activeApiEvent = secondaryExecutionInfo?.vkCmdExecuteCommands ?: drawApiEvent
        fetchRenderPassInstanceId(
          primaryCommandBufferInstance = primaryCommandBufferInstance,
          activeApiEvent = activeApiEvent,
        )
      }
    // A draw with no enclosing render pass instance throws IllegalStateException here instead of
    // returning null, so callers only ever get a DrawState for draws inside a render pass.
    checkNotNull(activeRenderPassInstance)
    // Both values come from the same render pass instance row. Their attachment and image lists
    // must have equal length, or the DrawState constructor throws.
    val (renderPass, framebuffer) = fetchRenderPassAndFramebuffer(renderPassInstanceId = activeRenderPassInstance)

    // The state instance bound to the draw decides the pipeline. This throws if that state holds
    // no graphics pipeline binding or holds more than one.
    val boundGraphicsPipelineInstance = fetchBoundGraphicsPipelineInstance(stateInstanceId = drawInstanceRecord.stateInstanceId)

    // primaryCommandBuffer is the parent buffer's handle when the draw came through a secondary
    // execution, and the draw's own buffer handle otherwise. In the secondary case that own handle
    // moves into secondaryCommandBufferExecution. Vertex, index and dynamic state are read by
    // state instance; stages, push constants and fixed-function blocks are read by pipeline id.
    DrawState(
      apiEvent = drawApiEvent,
      primaryCommandBuffer = secondaryExecutionInfo?.parentCommandBufferHandle ?: drawInstanceRecord.commandBufferHandle,
      secondaryCommandBufferExecution = secondaryExecutionInfo?.toExecution(secondaryCommandBufferHandle = drawInstanceRecord.commandBufferHandle),
      parameters = drawInstanceRecord.parameters,
      pipeline = boundGraphicsPipelineInstance.pipeline,
      vertexBindings = fetchVertexBindings(stateInstanceId = drawInstanceRecord.stateInstanceId),
      indexBinding = fetchIndexBinding(drawInstanceRecord.stateInstanceId),
      shaderStages = fetchShaderStages(pipelineId = boundGraphicsPipelineInstance.pipelineId),
      pushConstants = fetchPushConstants(pipelineId = boundGraphicsPipelineInstance.pipelineId),
      depthStencilState = fetchDepthStencilState(pipelineId = boundGraphicsPipelineInstance.pipelineId),
      multisampleState = fetchMultisampleState(pipelineId = boundGraphicsPipelineInstance.pipelineId),
      tessellationState = fetchTessellationState(pipelineId = boundGraphicsPipelineInstance.pipelineId),
      dynamicStates =
      fetchDynamicStates(
        pipelineId = boundGraphicsPipelineInstance.pipelineId,
        stateInstanceId = drawInstanceRecord.stateInstanceId,
      ),
      renderPass = renderPass,
      framebuffer = framebuffer,
    )
  }

  /**
   * Finds the draw row for an event together with the command buffer instance whose recording span
   * encloses it, then attaches the draw's parameters. Returns null when no single row matches or
   * when neither parameter table has a row for the draw.
   */
  private fun fetchDrawInstanceRecord(drawApiEvent: Int): DrawInstanceRecord? =
    DrawInstancesTable
      .innerJoin(
        otherTable = CommandBufferInstancesTable,
        onColumn = { commandBufferInstance },
        otherColumn = { instanceId },
      ).innerJoin(
        otherTable = CommandBuffersTable,
        onColumn = { CommandBufferInstancesTable.commandBuffer },
        otherColumn = { bufferId },
      ).select(
        DrawInstancesTable.instanceId,
        DrawInstancesTable.stateInstance,
        DrawInstancesTable.commandBufferInstance,
        DrawInstancesTable.isIndexed,
        CommandBuffersTable.bufferHandle,
      ).where {
        // The infix calls group left to right. The condition reads: the event matches, the buffer
        // began strictly before the draw, and the buffer ended strictly after it. A draw at event
        // 10 matches a buffer instance spanning 5 to 20 but not one spanning 10 to 20.
        DrawInstancesTable.drawApiEvent eq drawApiEvent and (CommandBufferInstancesTable.beginApiEvent less DrawInstancesTable.drawApiEvent) and
          (CommandBufferInstancesTable.endApiEvent greater DrawInstancesTable.drawApiEvent)
      }.singleOrNull()
      ?.let { row ->
        val drawInstanceId = row[DrawInstancesTable.instanceId]
        // Used only to pick the indirect variant and its default stride. Direct draws decide
        // between indexed and plain from whether indexCount is set.
        val isIndexed = SqlEnums.isTrue(row, DrawInstancesTable.isIndexed)
        // Direct parameters win when both exist; the indirect table is queried only if the draw
        // has no direct row. Because let is inline, the trailing return null exits
        // fetchDrawInstanceRecord itself, not just the lambda.
        val drawParameters =
          fetchDirectDrawParameters(drawInstanceId)
            ?: fetchIndirectDrawParameters(
              drawInstanceId = drawInstanceId,
              isIndexed = isIndexed,
            )
            ?: return null

        // Keeps the ids needed for the later state and render pass lookups, plus the handle
        // reported as the draw's command buffer.
        DrawInstanceRecord(
          stateInstanceId = row[DrawInstancesTable.stateInstance],
          commandBufferInstance = row[DrawInstancesTable.commandBufferInstance],
          commandBufferHandle = row[CommandBuffersTable.bufferHandle],
          parameters = drawParameters,
        )
      }

  /**
   * Reads the arguments of a non-indirect draw; returns null when the draw has no row in the
   * direct info table.
   */
  private fun fetchDirectDrawParameters(instanceId: Int): DrawParameters? =
    DrawInstanceInfosTable
      .select(
        DrawInstanceInfosTable.vertexCount,
        DrawInstanceInfosTable.firstVertex,
        DrawInstanceInfosTable.indexCount,
        DrawInstanceInfosTable.firstIndex,
        DrawInstanceInfosTable.vertexOffset,
        DrawInstanceInfosTable.instanceCount,
        DrawInstanceInfosTable.firstInstance,
      ).where {
        DrawInstanceInfosTable.drawInstance eq instanceId
      }.singleOrNull()
      ?.let { row ->
        val indexCount = row[DrawInstanceInfosTable.indexCount]

        // Whether indexCount is set is what marks an indexed draw. A row with indexCount 36 and
        // vertexCount null becomes DrawIndexed; a row with indexCount null and vertexCount 3
        // becomes Draw.
        if (indexCount != null) {
          // firstIndex and vertexOffset must be filled for indexed rows; a null in either throws
          // IllegalStateException.
          DrawParameters.DrawIndexed(
            indexCount = indexCount,
            instanceCount = row[DrawInstanceInfosTable.instanceCount],
            firstIndex = checkNotNull(row[DrawInstanceInfosTable.firstIndex]),
            vertexOffset = checkNotNull(row[DrawInstanceInfosTable.vertexOffset]),
            firstInstance = row[DrawInstanceInfosTable.firstInstance],
          )
        } else {
          // vertexCount and firstVertex must be filled for non-indexed rows; a null in either
          // throws IllegalStateException.
          DrawParameters.Draw(
            vertexCount = checkNotNull(row[DrawInstanceInfosTable.vertexCount]),
            instanceCount = row[DrawInstanceInfosTable.instanceCount],
            firstVertex = checkNotNull(row[DrawInstanceInfosTable.firstVertex]),
            firstInstance = row[DrawInstanceInfosTable.firstInstance],
          )
        }
      }

  /**
   * Reads the indirect buffer and command layout of an indirect draw. It chooses the indexed or
   * plain variant from the isIndexed argument rather than from this row. Returns null when the
   * draw has no indirect info row.
   */
  private fun fetchIndirectDrawParameters(
    drawInstanceId: Int,
    isIndexed: Boolean,
  ): DrawParameters? =
    DrawInstanceIndirectInfosTable
      .innerJoin(
        otherTable = BuffersTable,
        onColumn = { indirectBuffer },
        otherColumn = { bufferId },
      ).select(
        BuffersTable.bufferHandle,
        BuffersTable.size,
        DrawInstanceIndirectInfosTable.indirectBufferOffset,
        DrawInstanceIndirectInfosTable.indirectDrawCount,
        DrawInstanceIndirectInfosTable.indirectMaxDrawCount,
        DrawInstanceIndirectInfosTable.indirectStride,
      ).where {
        DrawInstanceIndirectInfosTable.drawInstance eq drawInstanceId
      }.singleOrNull()
      ?.let { row ->
        val buffer = Buffer(handle = row[BuffersTable.bufferHandle], size = row[BuffersTable.size])
        // A missing offset into the indirect buffer throws IllegalStateException.
        val offset = checkNotNull(row[DrawInstanceIndirectInfosTable.indirectBufferOffset])
        // The stored draw count wins. When it is null, the maximum draw count is used, and if both
        // are null this throws. For example, drawCount null with maxDrawCount 8 gives 8.
        val drawCount = row[DrawInstanceIndirectInfosTable.indirectDrawCount] ?: checkNotNull(row[DrawInstanceIndirectInfosTable.indirectMaxDrawCount])
        // Worked values for the fallback below: null or 0 gives 20 when isIndexed is true and 16
        // when it is false. Any other value, such as 32, is kept unchanged.
        val rawStride = row[DrawInstanceIndirectInfosTable.indirectStride]
        // A missing or zero stride falls back to the tightly packed command size.
        val stride = if ((rawStride == null) || (rawStride == 0)) if (isIndexed) VK_DRAW_INDEXED_INDIRECT_COMMAND_SIZE else VK_DRAW_INDIRECT_COMMAND_SIZE else rawStride

        // Since let is inline, this return leaves fetchIndirectDrawParameters directly, handing
        // back the chosen variant.
        return if (isIndexed) {
          DrawParameters.DrawIndexedIndirect(
            buffer = buffer,
            offset = offset,
            drawCount = drawCount,
            stride = stride,
          )
        } else {
          DrawParameters.DrawIndirect(
            buffer = buffer,
            offset = offset,
            drawCount = drawCount,
            stride = stride,
          )
        }
      }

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
        // The command buffer instance table is joined twice, once for the parent and once for the
        // secondary buffer, so each use needs its own alias. Columns are then read through the
        // alias, as in parentBufferTable[CommandBufferInstancesTable.beginApiEvent].
        val parentBufferTable = CommandBufferInstancesTable.alias("parent_command_buffer")
        // Only this alias's end event is checked. It enforces that the secondary buffer finished
        // recording before the execution event.
        val secondaryBufferTable = CommandBufferInstancesTable.alias("secondary_command_buffer")
        // Supplies the parent buffer's handle, reached through the parent instance's command
        // buffer id.
        val parentBufferObjTable = CommandBuffersTable.alias("parent_command_buffer_object")
        // Matches the execution at the given event for this secondary instance, but only when the
        // execution lies strictly inside the parent's recording span and after the secondary
        // buffer's end. With the parent spanning 100 to 200 and the secondary ending at 90, an
        // execution at 150 matches and one at 95 does not.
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
                    // Built only when the parent instance column is set; a null parent instance
                    // turns the whole lookup into null. The render pass instance may still be
                    // null, which makes fetchDrawState search for one.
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
     * Resolves the graphics pipeline bound in a state instance and assembles it from the pipeline
     * helper queries. single() throws when the state has no graphics binding or more than one.
     */
    private suspend fun fetchBoundGraphicsPipelineInstance(
        stateInstanceId: Int
    ): BoundGraphicsPipelineInstance {
        // Bind points are stored as integers, so VkPipelineBindPointTable is joined to filter by
        // value name. Bindings in the same state at any other bind point are excluded.
        val row = StateInstanceEntriesTable
            .innerJoin(
                StatePipelineBindingsTable,
                { stateId },
                { stateId }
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

        val pipelineId = row[StatePipelineBindingsTable.pipeline]
        // Each helper receives the database and the pipeline id. The shader stages come back as
        // one list that is then searched by type.
        val shaderStages = SqlGraphicsPipelineStages.getStages(database, pipelineId)
        // Only the first vertex shader and the first fragment shader are kept. A pipeline without
        // one gets null here, and listOfNotNull drops it.
        val vertexStage = shaderStages.filterIsInstance<VertexShader>().firstOrNull()
        val fragmentStage = shaderStages.filterIsInstance<FragmentShader>().firstOrNull()
        val vertexInput = SqlGraphicsPipelineVertexInput.get(database, pipelineId)
        val rasterize = SqlGraphicsPipelineRasterization.get(database, pipelineId)
        val colorBlending = SqlColorBlendState.get(database, pipelineId)
        // Stage order in the GraphicsPipeline is fixed: vertex input, vertex shader,
        // rasterization, fragment shader, color blending, with any null entry left out. A pipeline
        // without a fragment shader therefore gets four entries.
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

    /**
     * Collects the vertex buffer bindings of a state instance, sorted by binding number. Returns
     * null when there are none, never an empty VertexBindings.
     */
    private fun fetchVertexBindings(stateInstanceId: Int): VertexBindings? {
        // List position follows the sorted binding numbers rather than equalling them; bindings 0
        // and 2 become positions 0 and 1.
        val bindings = StateInstanceEntriesTable.innerJoin(
            StateVertexBufferBindingsTable,
            { StateInstanceEntriesTable.stateId },
            { StateVertexBufferBindingsTable.stateId }
        ).innerJoin(
            BuffersTable,
            { StateVertexBufferBindingsTable.buffer },
            { BuffersTable.bufferId }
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

        return if (bindings.isNotEmpty()) VertexBindings(bindings) else null
    }

    /**
     * Reads the index buffer binding of a state instance. Returns null when no row matches or when
     * more than one row does.
     */
    private fun fetchIndexBinding(stateInstanceId: Int): IndexBinding? {
        val row = StateInstanceEntriesTable.innerJoin(
            StateIndexBufferBindingsTable,
            { StateInstanceEntriesTable.stateId },
            { StateIndexBufferBindingsTable.stateId }
        ).innerJoin(
            BuffersTable,
            { StateIndexBufferBindingsTable.buffer },
            { BuffersTable.bufferId }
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
            // The stored integer becomes a VkIndexType through the SqlEnums resolve extension,
            // which is reachable only inside the with(SqlEnums) scope.
            VkIndexTypeTable.resolve<VkIndexType>(row[StateIndexBufferBindingsTable.indexType])
        }

        // The Buffer carries the whole buffer's size, while the size argument below is the bound
        // range.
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

    /**
     * Lists a pipeline's shader stage entries in stageIndex order. The left join keeps a stage row
     * even when its shader module row is missing, which is why the handle is read with getOrNull.
     */
    private fun fetchShaderStages(pipelineId: Int): List<ShaderStage> {
        return PipelineStagesTable.leftJoin(
            ShaderModulesTable,
            { PipelineStagesTable.shaderModule },
            { ShaderModulesTable.moduleId }
        )
            .select(PipelineStagesTable.stage, PipelineStagesTable.entryPointName, ShaderModulesTable.moduleHandle)
            .where { PipelineStagesTable.pipeline eq pipelineId }
            .orderBy(PipelineStagesTable.stageIndex to SortOrder.ASC)
            .map { row ->
                val stageFlag = with(SqlEnums) {
                    // The stage column holds a raw flag value, which is resolved to a single
                    // VkShaderStageFlagBits constant.
                    VkShaderStageFlagBitsTable.resolve<VkShaderStageFlagBits>(row[PipelineStagesTable.stage])
                }
                // A stage without a shader module gets handle 0L. Descriptor sets are always
                // empty here.
                ShaderStage(
                    moduleHandle = row.getOrNull(ShaderModulesTable.moduleHandle) ?: 0L,
                    entryPoint = row[PipelineStagesTable.entryPointName],
                    stage = stageFlag,
                    descriptorSets = emptyList()
                )
            }
    }

    /**
     * Lists the push constant ranges of the pipeline's layout. Only stageFlags, offset and size
     * are filled; data is always an empty array, so no push constant values are carried.
     */
    private fun fetchPushConstants(pipelineId: Int): List<BoundPushConstantRange> {
        // The ranges key on the pipeline's layout, and there is no orderBy, so range order
        // follows whatever the database returns.
        return PipelinesTable.innerJoin(
            PipelinePushConstantRangesTable,
            { PipelinesTable.pipelineLayout },
            { PipelinePushConstantRangesTable.pipelineLayout }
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

    private fun fetchBlendAttachments(pipelineId: Int) = AttachmentBlendStatesTable
        .select(AttachmentBlendStatesTable.sortOrder, AttachmentBlendStatesTable.attachment,
            AttachmentBlendStatesTable.blendEnable,
            AttachmentBlendStatesTable.srcColorBlendFactor,
            AttachmentBlendStatesTable.dstColorBlendFactor,
            AttachmentBlendStatesTable.colorBlendOp,
            AttachmentBlendStatesTable.srcAlphaBlendFactor,
            AttachmentBlendStatesTable.dstAlphaBlendFactor,
            AttachmentBlendStatesTable.alphaBlendOp,
            AttachmentBlendStatesTable.colorWriteMask)
        .where { AttachmentBlendStatesTable.pipeline eq pipelineId }
        .orderBy(AttachmentBlendStatesTable.sortOrder)
        .map {
            VkPipelineColorBlendAttachmentState(
                it[AttachmentBlendStatesTable.attachment],
                blendEnable = SqlEnums.toVkBool32(it, AttachmentBlendStatesTable.blendEnable),
                srcColorBlendFactor = VkBlendFactor.findByValue(it[AttachmentBlendStatesTable
                    .srcColorBlendFactor]).first(),
                dstColorBlendFactor = VkBlendFactor.findByValue(it[AttachmentBlendStatesTable
                    .dstColorBlendFactor]).first(),
                colorBlendOp = VkBlendOp.findByValue(it[AttachmentBlendStatesTable.colorBlendOp])
                    .first(),
                srcAlphaBlendFactor = VkBlendFactor.findByValue(it[AttachmentBlendStatesTable
                    .srcAlphaBlendFactor]).first(),
                dstAlphaBlendFactor = VkBlendFactor.findByValue(it[AttachmentBlendStatesTable
                    .dstAlphaBlendFactor]).first(),
                alphaBlendOp = VkBlendOp.findByValue(it[AttachmentBlendStatesTable.alphaBlendOp])
                    .first(),
                colorWriteMask = it[AttachmentBlendStatesTable.colorWriteMask],
            )
        }

    // Looks up the stored value in the enum table and maps its name to the enum constant.
    private inline fun <reified E : Enum<E>> resolveEnum(table: EnumTable, value: Int): E {
        // The name map is rebuilt on every call. The lookup reads the enum table rows holding the
        // stored value and takes the first whose name is a constant of E. If none matches,
        // firstNotNullOf throws NoSuchElementException.
        val enumValues = enumValues<E>().associateBy { it.name }
        return table.select(table.value, table.valueName)
            .where { table.value eq value }
            .firstNotNullOf { enumValues[it[table.valueName]] }
    }

    /**
     * Reads a pipeline's depth and stencil block; returns null when the pipeline has no row in the
     * depth-stencil table.
     */
    private fun fetchDepthStencilState(pipelineId: Int):
        VkPipelineDepthStencilStateCreateInfo? {
        val row = DepthStencilStatesTable
            .select(DepthStencilStatesTable.depthTestEnable, DepthStencilStatesTable.depthWriteEnable,
                DepthStencilStatesTable.depthCompareOp, DepthStencilStatesTable.depthBoundsTestEnable,
                DepthStencilStatesTable.stencilTestEnable,
                DepthStencilStatesTable.minDepthBounds, DepthStencilStatesTable.maxDepthBounds,
                DepthStencilStatesTable.frontFailOp, DepthStencilStatesTable.frontPassOp,
                DepthStencilStatesTable.frontDepthFailOp, DepthStencilStatesTable.frontCompareOp,
                DepthStencilStatesTable.frontCompareMask, DepthStencilStatesTable.frontWriteMask,
                DepthStencilStatesTable.frontReference,
                DepthStencilStatesTable.backFailOp, DepthStencilStatesTable.backPassOp,
                DepthStencilStatesTable.backDepthFailOp, DepthStencilStatesTable.backCompareOp,
                DepthStencilStatesTable.backCompareMask, DepthStencilStatesTable.backWriteMask,
                DepthStencilStatesTable.backReference)
            .where { DepthStencilStatesTable.pipeline eq pipelineId }
            .singleOrNull() ?: return null
        // Boolean columns become VkBool32 values through SqlEnums. Compare and stencil ops go
        // through resolveEnum, which issues one query per enum field.
        val depthTest = SqlEnums.toVkBool32(row, DepthStencilStatesTable.depthTestEnable)
        val depthWrite = SqlEnums.toVkBool32(row, DepthStencilStatesTable.depthWriteEnable)
        val depthCompareOp = resolveEnum<VkCompareOp>(VkCompareOpTable, row[DepthStencilStatesTable.depthCompareOp])
        val depthBoundsTest = SqlEnums.toVkBool32(row, DepthStencilStatesTable.depthBoundsTestEnable)
        val stencilTest = SqlEnums.toVkBool32(row, DepthStencilStatesTable.stencilTestEnable)

        // The front and back faces are built the same way, each from its own column set; masks and
        // reference are copied as stored.
        val front = VkStencilOpState(
            failOp = resolveEnum<VkStencilOp>(VkStencilOpTable, row[DepthStencilStatesTable.frontFailOp]),
            passOp = resolveEnum<VkStencilOp>(VkStencilOpTable, row[DepthStencilStatesTable.frontPassOp]),
            depthFailOp = resolveEnum<VkStencilOp>(VkStencilOpTable, row[DepthStencilStatesTable.frontDepthFailOp]),
            compareOp = resolveEnum<VkCompareOp>(VkCompareOpTable, row[DepthStencilStatesTable.frontCompareOp]),
            compareMask = row[DepthStencilStatesTable.frontCompareMask],
            writeMask = row[DepthStencilStatesTable.frontWriteMask],
            reference = row[DepthStencilStatesTable.frontReference])
        val back = VkStencilOpState(
            failOp = resolveEnum<VkStencilOp>(VkStencilOpTable, row[DepthStencilStatesTable.backFailOp]),
            passOp = resolveEnum<VkStencilOp>(VkStencilOpTable, row[DepthStencilStatesTable.backPassOp]),
            depthFailOp = resolveEnum<VkStencilOp>(VkStencilOpTable, row[DepthStencilStatesTable.backDepthFailOp]),
            compareOp = resolveEnum<VkCompareOp>(VkCompareOpTable, row[DepthStencilStatesTable.backCompareOp]),
            compareMask = row[DepthStencilStatesTable.backCompareMask],
            writeMask = row[DepthStencilStatesTable.backWriteMask],
            reference = row[DepthStencilStatesTable.backReference])

        return VkPipelineDepthStencilStateCreateInfo(
            depthTestEnable = depthTest, depthWriteEnable = depthWrite,
            depthCompareOp = depthCompareOp, depthBoundsTestEnable = depthBoundsTest,
            stencilTestEnable = stencilTest, front = front, back = back,
            minDepthBounds = row[DepthStencilStatesTable.minDepthBounds],
            maxDepthBounds = row[DepthStencilStatesTable.maxDepthBounds])
    }

    /**
     * Reads the multisample block of a pipeline, or null when none is stored. sampleMask is always
     * an empty list, so no mask values are reported, and minSampleShading is narrowed to Float.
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
                VkPipelineMultisampleStateCreateInfo(
                    rasterizationSamples = with(SqlEnums) {
                        // The stored sample count is resolved to a VkSampleCountFlagBits constant.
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
     * Reads the tessellation patch control point count of a pipeline; returns null when the
     * pipeline has no tessellation row.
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


    /**
     * Builds the dynamic state values for a draw: the pipeline decides which states are dynamic,
     * and the state instance supplies the values. With VIEWPORT and LINE_WIDTH enabled but only
     * viewport rows recorded, the result holds one Viewport entry.
     */
    private fun fetchDynamicStates(
        pipelineId: Int,
        stateInstanceId: Int
    ): List<DynamicState> {
        // No orderBy is used, so the result order follows the database's row order for this
        // pipeline.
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
                // Each fetcher reads only the rows linked to this state instance, and returns null
                // when nothing was recorded.
                VkDynamicState.VK_DYNAMIC_STATE_VIEWPORT -> fetchDynamicViewports(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_SCISSOR -> fetchDynamicScissors(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_LINE_WIDTH -> fetchDynamicLineWidth(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_DEPTH_BIAS -> fetchDynamicDepthBias(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_BLEND_CONSTANTS -> fetchDynamicBlendConstants(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_DEPTH_BOUNDS -> fetchDynamicDepthBounds(stateInstanceId)

                // The stencil fetchers query the front and back tables separately and keep a
                // result when either side has a value.
                VkDynamicState.VK_DYNAMIC_STATE_STENCIL_COMPARE_MASK -> fetchDynamicStencilCompareMask(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_STENCIL_WRITE_MASK -> fetchDynamicStencilWriteMask(stateInstanceId)

                VkDynamicState.VK_DYNAMIC_STATE_STENCIL_REFERENCE -> fetchDynamicStencilReference(stateInstanceId)

                else -> null
            }
        }
    }


    /**
     * Returns the viewports of a state instance sorted by viewportIndex. List position follows
     * that sorted order, not the index value.
     */
    private fun fetchDynamicViewports(stateInstanceId: Int): DynamicState.Viewport? {
        // Entries of the state instance are joined to viewport rows through stateId, so only
        // viewports recorded for this instance are returned.
        val viewports = StateInstanceEntriesTable
            .innerJoin(StateDynamicViewportsTable, { stateId }, { stateId })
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
                // All six fields are narrowed to Float with toFloat.
                VkViewport(
                    x = it[StateDynamicViewportsTable.x].toFloat(),
                    y = it[StateDynamicViewportsTable.y].toFloat(),
                    width = it[StateDynamicViewportsTable.width].toFloat(),
                    height = it[StateDynamicViewportsTable.height].toFloat(),
                    minDepth = it[StateDynamicViewportsTable.minDepth].toFloat(),
                    maxDepth = it[StateDynamicViewportsTable.maxDepth].toFloat()
                )
            }
        // An empty list becomes null, so fetchDynamicStates drops the state.
        return if (viewports.isNotEmpty()) DynamicState.Viewport(viewports) else null
    }


    /**
     * Returns the scissor rectangles of a state instance sorted by scissorIndex, or null when
     * there are none.
     */
    private fun fetchDynamicScissors(stateInstanceId: Int): DynamicState.Scissor? {
        val scissors = StateInstanceEntriesTable
            .innerJoin(StateDynamicScissorsTable, { stateId }, { stateId })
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
                // x and y form the offset and width and height form the extent; all four are
                // passed through without conversion.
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
        return if (scissors.isNotEmpty()) DynamicState.Scissor(scissors) else null
    }


    /**
     * Reads the line width for the state instance as a Float; null unless exactly one row matches.
     */
    private fun fetchDynamicLineWidth(stateInstanceId: Int): DynamicState.LineWidth? {
        val lineWidthRow = StateInstanceEntriesTable
            .innerJoin(StateDynamicLineWidthsTable, { stateId }, { stateId })
            .select(StateDynamicLineWidthsTable.lineWidth)
            .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
            .singleOrNull()
        return lineWidthRow?.let {
            DynamicState.LineWidth(it[StateDynamicLineWidthsTable.lineWidth].toFloat())
        }
    }

  /**
   * Reads the depth bias constant factor, clamp and slope factor for the state instance as Floats;
   * null unless exactly one row matches.
   */
  private fun fetchDynamicDepthBias(stateInstanceId: Int): DynamicState.DepthBias? {
    val table = StateInstanceEntriesTable
      .innerJoin(StateDynamicDepthBiasTable, { stateId }, { stateId })
      .select(
        StateDynamicDepthBiasTable.constantFactor,
        StateDynamicDepthBiasTable.clamp,
        StateDynamicDepthBiasTable.slopeFactor
      )
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
    return table?.let { row ->
      DynamicState.DepthBias(
        constantFactor = row[StateDynamicDepthBiasTable.constantFactor].toFloat(),
        clamp = row[StateDynamicDepthBiasTable.clamp].toFloat(),
        slopeFactor = row[StateDynamicDepthBiasTable.slopeFactor].toFloat()
      )
    }
  }

  /**
   * Reads the four blend constants in RGBA order as Floats; null unless exactly one row matches
   * the state instance.
   */
  private fun fetchDynamicBlendConstants(stateInstanceId: Int): DynamicState.BlendConstants? {
    val table = StateInstanceEntriesTable
      .innerJoin(StateDynamicBlendConstantsTable, { stateId }, { stateId })
      .select(
        StateDynamicBlendConstantsTable.blendConstantsR,
        StateDynamicBlendConstantsTable.blendConstantsG,
        StateDynamicBlendConstantsTable.blendConstantsB,
        StateDynamicBlendConstantsTable.blendConstantsA
      )
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
    return table?.let { row ->
      DynamicState.BlendConstants(
        r = row[StateDynamicBlendConstantsTable.blendConstantsR].toFloat(),
        g = row[StateDynamicBlendConstantsTable.blendConstantsG].toFloat(),
        b = row[StateDynamicBlendConstantsTable.blendConstantsB].toFloat(),
        a = row[StateDynamicBlendConstantsTable.blendConstantsA].toFloat()
      )
    }
  }

  /**
   * Reads the dynamic depth bounds as min and max Floats; null unless exactly one row matches.
   */
  private fun fetchDynamicDepthBounds(stateInstanceId: Int): DynamicState.DepthBounds? {
    val table = StateInstanceEntriesTable
      .innerJoin(StateDynamicDepthBoundsTable, { stateId }, { stateId })
      .select(
        StateDynamicDepthBoundsTable.minDepthBounds,
        StateDynamicDepthBoundsTable.maxDepthBounds
      )
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
    return table?.let { row ->
      DynamicState.DepthBounds(
        min = row[StateDynamicDepthBoundsTable.minDepthBounds].toFloat(),
        max = row[StateDynamicDepthBoundsTable.maxDepthBounds].toFloat()
      )
    }
  }

  /**
   * Combines front and back compare masks from two separate tables, and either side may be null in
   * the result. For example, a front mask of 255 with no back row gives StencilCompareMask(255,
   * null).
   */
  private fun fetchDynamicStencilCompareMask(
    stateInstanceId: Int
  ): DynamicState.StencilCompareMask? {
    // singleOrNull yields null both when no row matches and when several do; the stored mask is
    // converted to Int.
    val frontCompareMask = StateInstanceEntriesTable
      .innerJoin(StateDynamicStencilCompareMasksFrontTable, { stateId }, { stateId })
      .select(StateDynamicStencilCompareMasksFrontTable.frontCompareMask)
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
      ?.get(StateDynamicStencilCompareMasksFrontTable.frontCompareMask)
      ?.toInt()
    // The back mask is looked up on its own, so a missing front row does not stop it from being
    // read.
    val backCompareMask = StateInstanceEntriesTable
      .innerJoin(StateDynamicStencilCompareMasksBackTable, { stateId }, { stateId })
      .select(StateDynamicStencilCompareMasksBackTable.backCompareMask)
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
      ?.get(StateDynamicStencilCompareMasksBackTable.backCompareMask)
      ?.toInt()
    // Null only when both sides are missing; the inner return null exits the function before the
    // if expression finishes.
    return if (frontCompareMask == null && backCompareMask == null) return null
    else DynamicState.StencilCompareMask(frontCompareMask, backCompareMask)
  }

  /**
   * Same shape as the compare mask lookup, applied to write masks. Each face is queried on its own
   * table and converted to Int.
   */
  private fun fetchDynamicStencilWriteMask(
    stateInstanceId: Int
  ): DynamicState.StencilWriteMask? {
    val frontWriteMask = StateInstanceEntriesTable
      .innerJoin(StateDynamicStencilWriteMasksFrontTable, { stateId }, { stateId })
      .select(StateDynamicStencilWriteMasksFrontTable.frontWriteMask)
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
      ?.get(StateDynamicStencilWriteMasksFrontTable.frontWriteMask)
      ?.toInt()
    val backWriteMask = StateInstanceEntriesTable
      .innerJoin(StateDynamicStencilWriteMasksBackTable, { stateId }, { stateId })
      .select(StateDynamicStencilWriteMasksBackTable.backWriteMask)
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
      ?.get(StateDynamicStencilWriteMasksBackTable.backWriteMask)
      ?.toInt()
    // Yields null only when neither face has a write mask row.
    return if (frontWriteMask == null && backWriteMask == null) return null
    else DynamicState.StencilWriteMask(frontWriteMask, backWriteMask)
  }

  /**
   * Same pattern for stencil references. A state instance with only a back reference yields a
   * StencilReference whose front is null.
   */
  private fun fetchDynamicStencilReference(stateInstanceId: Int): DynamicState.StencilReference? {
    val frontReference = StateInstanceEntriesTable
      .innerJoin(StateDynamicStencilReferencesFrontTable, { stateId }, { stateId })
      .select(StateDynamicStencilReferencesFrontTable.frontReference)
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
      ?.get(StateDynamicStencilReferencesFrontTable.frontReference)
      ?.toInt()
    val backReference = StateInstanceEntriesTable
      .innerJoin(StateDynamicStencilReferencesBackTable, { stateId }, { stateId })
      .select(StateDynamicStencilReferencesBackTable.backReference)
      .where { StateInstanceEntriesTable.stateInstance eq stateInstanceId }
      .singleOrNull()
      ?.get(StateDynamicStencilReferencesBackTable.backReference)
      ?.toInt()
    // Null only when neither face has a reference row.
    return if (frontReference == null && backReference == null) return null
    else DynamicState.StencilReference(frontReference, backReference)
  }

  /**
   * Fetches the render pass and framebuffer for the given render pass instance ID.
   *
   * @param renderPassInstanceId The ID of the render pass instance.
   * @return A [RenderPassAndFramebuffer] containing the render pass and framebuffer.
   */
  private fun fetchRenderPassAndFramebuffer(renderPassInstanceId: Int): RenderPassAndFramebuffer {
    // single() throws when the instance id is unknown. It also throws when the render pass or
    // framebuffer row is missing, because both are inner joins.
    val row = RenderPassInstancesTable
      .innerJoin(RenderPassesTable, { renderPass }, { passId })
      .innerJoin(FramebuffersTable, { RenderPassInstancesTable.framebuffer }, { framebufferId })
      .select(
        // Render pass instance table.
        RenderPassInstancesTable.renderPass,
        RenderPassInstancesTable.framebuffer,
        RenderPassInstancesTable.renderX,
        RenderPassInstancesTable.renderY,
        RenderPassInstancesTable.renderWidth,
        RenderPassInstancesTable.renderHeight,

        // Render pass table.
        RenderPassesTable.passHandle,

        // Framebuffer table.
        FramebuffersTable.framebufferHandle,
        FramebuffersTable.width,
        FramebuffersTable.height,
        FramebuffersTable.layers
      )
      .where { RenderPassInstancesTable.instanceId eq renderPassInstanceId }
      .single()

    // Fetch render pass attachments and framebuffer images.
    val renderPassId = checkNotNull(row[RenderPassInstancesTable.renderPass]).toInt()
    // A null render pass or framebuffer id on the instance row throws IllegalStateException. These
    // ids key the attachment and image queries below.
    val framebufferId = checkNotNull(row[RenderPassInstancesTable.framebuffer]).toInt()
    // The render area recorded on the instance goes into the RenderPass, not the Framebuffer.
    val renderArea = RenderArea(
      x = row[RenderPassInstancesTable.renderX].toInt(),
      y = row[RenderPassInstancesTable.renderY].toInt(),
      width = row[RenderPassInstancesTable.renderWidth].toInt(),
      height = row[RenderPassInstancesTable.renderHeight].toInt()
    )

    // The attachments are loaded by a separate query keyed on the render pass id.
    val renderPass = RenderPass(
      handle = row[RenderPassesTable.passHandle].toLong(),
      renderArea = renderArea,
      attachments = fetchAttachments(renderPassId)
    )
    // The images are loaded by a separate query keyed on the framebuffer id. Their count must
    // equal the attachment count, or DrawState construction fails.
    val framebuffer = Framebuffer(
      handle = row[FramebuffersTable.framebufferHandle].toLong(),
      width = row[FramebuffersTable.width].toInt(),
      height = row[FramebuffersTable.height].toInt(),
      layers = row[FramebuffersTable.layers].toInt(),
      images = fetchImages(framebufferId)
    )

    return RenderPassAndFramebuffer(
      renderPass = renderPass,
      framebuffer = framebuffer
    )
  }

    // Loads the image views attached to a framebuffer, ordered by attachment index.
    private fun fetchImages(
        framebufferId: Int
    ): List<ImageView> {
        // Each framebuffer attachment row leads through its image view to the underlying image.
        // The inner joins drop any attachment whose view or image row is missing.
        val join =
            FramebufferAttachmentsTable
                .innerJoin(
                    ImageViewsTable,
                    { imageView },
                    { viewId },
                )
                .innerJoin(
                    ImagesTable,
                    { ImageViewsTable.image },
                    { imageId },
                )

        // Sorting by attachmentIndex keeps list position i aligned with render pass attachment i,
        // since fetchAttachments sorts the same way. Each enum column is resolved separately
        // through SqlEnums.
        return join
            .select(
                ImageViewsTable.viewHandle,
                ImageViewsTable.viewType,
                ImageViewsTable.format,
                ImageViewsTable.componentR,
                ImageViewsTable.componentG,
                ImageViewsTable.componentB,
                ImageViewsTable.componentA,
                ImageViewsTable.subresourceRangeAspectMask,
                ImageViewsTable.subresourceRangeBaseMipLevel,
                ImageViewsTable.subresourceRangeLevelCount,
                ImageViewsTable.subresourceRangeBaseLayer,
                ImageViewsTable.subresourceRangeLayerCount,
                ImagesTable.imageHandle,
                ImagesTable.width,
                ImagesTable.height,
                ImagesTable.depth,
            )
            .where { FramebufferAttachmentsTable.framebuffer eq framebufferId }
            .orderBy(FramebufferAttachmentsTable.attachmentIndex to SortOrder.ASC)
            .map { row ->
                ImageView(
                    handle = row[ImageViewsTable.viewHandle],
                    image =
                        Image(
                            handle = row[ImagesTable.imageHandle],
                            width = row[ImagesTable.width],
                            height = row[ImagesTable.height],
                            depth = row[ImagesTable.depth],
                        ),
                    viewType = row[ImageViewsTable.viewType],
                    format = with(SqlEnums) { VkFormatTable.resolve<VkFormat>(row[ImageViewsTable.format]) },
                    components =
                        ComponentMapping(
                            r = with(SqlEnums) { VkComponentSwizzleTable.resolve<VkComponentSwizzle>(row[ImageViewsTable.componentR]) },
                            g = with(SqlEnums) { VkComponentSwizzleTable.resolve<VkComponentSwizzle>(row[ImageViewsTable.componentG]) },
                            b = with(SqlEnums) { VkComponentSwizzleTable.resolve<VkComponentSwizzle>(row[ImageViewsTable.componentB]) },
                            a = with(SqlEnums) { VkComponentSwizzleTable.resolve<VkComponentSwizzle>(row[ImageViewsTable.componentA]) },
                        ),
                    subresourceRange =
                        SubresourceRange(
                            aspectMask = row[ImageViewsTable.subresourceRangeAspectMask],
                            baseMipLevel = row[ImageViewsTable.subresourceRangeBaseMipLevel],
                            levelCount = row[ImageViewsTable.subresourceRangeLevelCount],
                            baseArrayLayer = row[ImageViewsTable.subresourceRangeBaseLayer],
                            layerCount = row[ImageViewsTable.subresourceRangeLayerCount],
                        ),
                )
            }
    }

    // Reads the attachments of one render pass, ordered by attachment index, and maps each row to an Attachment.
    private fun fetchAttachments(renderPassId: Int): List<Attachment> {
        // One query per render pass, sorted by attachmentIndex so the result lines up with the
        // fetchImages list.
        return RenderPassAttachmentsTable
            .select(
                RenderPassAttachmentsTable.flags,
                RenderPassAttachmentsTable.format,
                RenderPassAttachmentsTable.samples,
                RenderPassAttachmentsTable.loadOp,
                RenderPassAttachmentsTable.storeOp,
                RenderPassAttachmentsTable.stencilLoadOp,
                RenderPassAttachmentsTable.stencilStoreOp,
                RenderPassAttachmentsTable.initialLayout,
                RenderPassAttachmentsTable.finalLayout
            )
            .where { RenderPassAttachmentsTable.renderPass eq renderPassId }
            .orderBy(RenderPassAttachmentsTable.attachmentIndex to SortOrder.ASC)
            .map { row ->
                with(SqlEnums) {
                    // The arguments are positional, in this order: flags, format, samples, load
                    // op, store op, stencil load op, stencil store op, initial layout, final
                    // layout. The stencil ops reuse the load and store op tables.
                    Attachment(
                        Flags(row[RenderPassAttachmentsTable.flags].toInt()),
                        VkFormatTable.resolve<VkFormat>(row[RenderPassAttachmentsTable.format].toInt()),
                        VkSampleCountFlagBitsTable.resolve<VkSampleCountFlagBits>(row[RenderPassAttachmentsTable.samples].toInt()),
                        VkAttachmentLoadOpTable.resolve<VkAttachmentLoadOp>(row[RenderPassAttachmentsTable.loadOp].toInt()),
                        VkAttachmentStoreOpTable.resolve<VkAttachmentStoreOp>(row[RenderPassAttachmentsTable.storeOp].toInt()),
                        VkAttachmentLoadOpTable.resolve<VkAttachmentLoadOp>(row[RenderPassAttachmentsTable.stencilLoadOp].toInt()),
                        VkAttachmentStoreOpTable.resolve<VkAttachmentStoreOp>(row[RenderPassAttachmentsTable.stencilStoreOp].toInt()),
                        VkImageLayoutTable.resolve<VkImageLayout>(row[RenderPassAttachmentsTable.initialLayout].toInt()),
                        VkImageLayoutTable.resolve<VkImageLayout>(row[RenderPassAttachmentsTable.finalLayout].toInt()),
                    )
                }
            }
    }

  /**
   * Builds the public execution value from the snapshot. The handle comes from the caller rather
   * than from the snapshot.
   */
  private fun SecondaryExecutionInfo.toExecution(secondaryCommandBufferHandle: Long) =
    DrawState.SecondaryCommandBufferExecution(
      executeCommandsEvent = vkCmdExecuteCommands,
      commandBuffer = secondaryCommandBufferHandle,
    )

  // Column selectors for the inner joins of the render pass and image queries.
  private fun fetchRenderPassAndFramebufferPassId(table: RenderPassesTable) =
    table.passId

  private fun fetchRenderPassAndFramebufferFramebuffer(join: Join) =
    RenderPassInstancesTable.framebuffer

  private fun fetchRenderPassAndFramebufferFramebufferId(table: FramebuffersTable) =
    table.framebufferId

  private fun fetchImagesImageView(table: FramebufferAttachmentsTable) = table.imageView

  private fun fetchImagesViewId(table: ImageViewsTable) = table.viewId

  private fun fetchImagesImage(join: Join) = ImageViewsTable.image

  private fun fetchImagesImageId(table: ImagesTable) = table.imageId

  // Every record type below is private to this source.
  private data class DrawInstanceRecord(
    val stateInstanceId: Int,
    val commandBufferInstance: Int,
    val commandBufferHandle: Long,
    val parameters: DrawParameters,
  )

  /**
   * Snapshot of the matched execution: the execute-commands event, the parent buffer instance and
   * its handle, and the parent render pass instance. When that render pass instance is null,
   * fetchDrawState searches for one.
   */
  private data class SecondaryExecutionInfo(
    val vkCmdExecuteCommands: Int,
    val parentCommandBufferInstance: Int,
    val parentCommandBufferHandle: Long,
    val parentRenderPassInstance: Int?,
  )

  /**
   * Keeps the pipeline id used by the per-pipeline lookups next to the assembled GraphicsPipeline.
   */
  private data class BoundGraphicsPipelineInstance(
    val pipelineId: Int,
    val pipeline: GraphicsPipeline,
  )

  /**
   * Pairs the two results of fetchRenderPassAndFramebuffer so that fetchDrawState can destructure
   * them.
   */
  private data class RenderPassAndFramebuffer(
    val renderPass: RenderPass,
    val framebuffer: Framebuffer,
  )
}
