package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.geometry.Buffer
import com.google.sherlock.frame.data.sql.tables.BuffersTable
import com.google.sherlock.frame.data.sql.tables.CommandBufferInstancesTable
import com.google.sherlock.frame.data.sql.tables.CommandBuffersTable
import com.google.sherlock.frame.data.sql.tables.DrawInstanceIndirectInfosTable
import com.google.sherlock.frame.data.sql.tables.DrawInstanceInfosTable
import com.google.sherlock.frame.data.sql.tables.DrawInstancesTable
import com.google.sherlock.frame.data.sql.utils.SqlEnums
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.greater
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.less
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

// Loads a draw's state from the database: the draw record, its parameters, the render pass and
// framebuffer, and the bound pipeline.
class SqlDrawStateDataSource(
  private val database: Database,
) : DrawStateDataSource {
  /**
   * Draw recorded directly in a primary command buffer.
   */
  override suspend fun get(drawApiEvent: Int): DrawState? =
    fetchDrawState(
      drawApiEvent = drawApiEvent,
      secondaryExecutionEvent = null,
    )

  /**
   * Draw recorded in a secondary command buffer, where secondaryExecutionEvent identifies its
   * execution from a primary.
   */
  override suspend fun get(
    secondaryExecutionEvent: Int,
    drawApiEvent: Int,
  ): DrawState? =
    fetchDrawState(
      drawApiEvent = drawApiEvent,
      secondaryExecutionEvent = secondaryExecutionEvent,
    )

  private suspend fun fetchDrawState(
    drawApiEvent: Int,
    secondaryExecutionEvent: Int?,
  ): DrawState? = suspendTransaction(database) {
    // Returns null when no single draw matches or it has no parameters.
    val drawInstanceRecord = fetchDrawInstanceRecord(drawApiEvent = drawApiEvent) ?: return@suspendTransaction null

    val secondaryExecutionInfo =
      secondaryExecutionEvent?.let { event ->
        fetchSecondaryExecution(
          secondaryExecutionEvent = event,
          commandBufferInstance = drawInstanceRecord.commandBufferInstance,
        )
      }

    // A parent render pass instance on the secondary execution is used as is. Otherwise the render
    // pass is looked up in the primary buffer at the vkCmdExecuteCommands event, or at the draw
    // event itself when no secondary execution is given.
    val activeRenderPassInstance =
      secondaryExecutionInfo?.parentRenderPassInstance ?: run {
        val primaryCommandBufferInstance = secondaryExecutionInfo?.parentCommandBufferInstance ?: drawInstanceRecord.commandBufferInstance
        val activeApiEvent = secondaryExecutionInfo?.vkCmdExecuteCommands ?: drawApiEvent
        fetchRenderPassInstanceId(
          primaryCommandBufferInstance = primaryCommandBufferInstance,
          activeApiEvent = activeApiEvent,
        )
      }
    // A draw with no active render pass throws IllegalStateException instead of returning null.
    checkNotNull(activeRenderPassInstance)
    val (renderPass, framebuffer) = fetchRenderPassAndFramebuffer(renderPassInstanceId = activeRenderPassInstance)

    // The graphics pipeline comes from the draw's state instance, and its id keys the shader, push
    // constant and fixed-function lookups below.
    val boundGraphicsPipelineInstance = fetchBoundGraphicsPipelineInstance(stateInstanceId = drawInstanceRecord.stateInstanceId)

    DrawState(
      drawApiEvent = drawApiEvent,
      primaryCommandBufferHandle = secondaryExecutionInfo?.parentCommandBufferHandle ?: drawInstanceRecord.commandBufferHandle,
      secondaryCommandBufferExecution = secondaryExecutionInfo?.toExecution(secondaryCommandBufferHandle = drawInstanceRecord.commandBufferHandle),
      drawParameters = drawInstanceRecord.parameters,
      graphicsPipeline = boundGraphicsPipelineInstance.pipeline,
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

  private fun fetchDrawInstanceRecord(drawApiEvent: Int): DrawInstanceRecord? =
    DrawInstancesTable
      .innerJoin(
        otherTable = CommandBufferInstancesTable,
        onColumn = { commandBufferInstance },
        otherColumn = { instanceId },
      ).innerJoin(
        otherTable = CommandBuffersTable,
        onColumn = { CommandBufferInstancesTable.commandBuffer },
        otherColumn = { instanceId },
      ).select(
        DrawInstancesTable.instanceId,
        DrawInstancesTable.stateInstance,
        DrawInstancesTable.commandBufferInstance,
        DrawInstancesTable.isIndexed,
        CommandBuffersTable.bufferHandle,
      ).where {
        // The draw event must fall strictly between the command buffer instance's begin and end
        // events. Zero or several matching rows both yield null, so get returns null.
        DrawInstancesTable.drawApiEvent eq drawApiEvent and (CommandBufferInstancesTable.beginApiEvent less DrawInstancesTable.drawApiEvent) and
          (CommandBufferInstancesTable.endApiEvent greater DrawInstancesTable.drawApiEvent)
      }.singleOrNull()
      ?.let { row ->
        val drawInstanceId = row[DrawInstancesTable.instanceId]
        val isIndexed = SqlEnums.isTrue(row, DrawInstancesTable.isIndexed)
        // Direct parameters win when both tables have a row. Indirect ones are read only when no
        // direct row exists. With neither, the whole record is null.
        val drawParameters =
          fetchDirectDrawParameters(drawInstanceId)
            ?: fetchIndirectDrawParameters(
              drawInstanceId = drawInstanceId,
              isIndexed = isIndexed,
            )
            ?: return null

        DrawInstanceRecord(
          stateInstanceId = row[DrawInstancesTable.stateInstance],
          commandBufferInstance = row[DrawInstancesTable.commandBufferInstance],
          commandBufferHandle = row[CommandBuffersTable.bufferHandle],
          parameters = drawParameters,
        )
      }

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

        // A non-null index count alone marks an indexed draw. The indexed branch then requires
        // firstIndex and vertexOffset, and the other branch requires vertexCount and firstVertex,
        // or checkNotNull throws.
        if (indexCount != null) {
          DrawParameters.DrawIndexed(
            indexCount = indexCount,
            instanceCount = row[DrawInstanceInfosTable.instanceCount],
            firstIndex = checkNotNull(row[DrawInstanceInfosTable.firstIndex]),
            vertexOffset = checkNotNull(row[DrawInstanceInfosTable.vertexOffset]),
            firstInstance = row[DrawInstanceInfosTable.firstInstance],
          )
        } else {
          DrawParameters.Draw(
            vertexCount = checkNotNull(row[DrawInstanceInfosTable.vertexCount]),
            instanceCount = row[DrawInstanceInfosTable.instanceCount],
            firstVertex = checkNotNull(row[DrawInstanceInfosTable.firstVertex]),
            firstInstance = row[DrawInstanceInfosTable.firstInstance],
          )
        }
      }

  private fun fetchIndirectDrawParameters(
    drawInstanceId: Int,
    isIndexed: Boolean,
  ): DrawParameters? =
    DrawInstanceIndirectInfosTable
      .innerJoin(
        otherTable = BuffersTable,
        onColumn = { indirectBuffer },
        otherColumn = { instanceId },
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
        val offset = checkNotNull(row[DrawInstanceIndirectInfosTable.indirectBufferOffset])
        // A null draw count falls back to the max draw count, and throws if both are null.
        val drawCount = row[DrawInstanceIndirectInfosTable.indirectDrawCount] ?: checkNotNull(row[DrawInstanceIndirectInfosTable.indirectMaxDrawCount])
        // Vulkan's non-indexed indirect command is four 32-bit fields (16 bytes) and the indexed
        // one is five (20 bytes), so a packed buffer of 3 indexed draws at offset 0 holds commands
        // at bytes 0, 20 and 40.
        val rawStride = row[DrawInstanceIndirectInfosTable.indirectStride]
        // A missing or zero stride falls back to the tightly packed command size.
        val stride = if ((rawStride == null) || (rawStride == 0)) if (isIndexed) 20 else 16 else rawStride

        // The indexed choice comes from the draw instance row, not from the indirect table, so it
        // also picks the stride default above.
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

}
