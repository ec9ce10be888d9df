/*
 * Serves a Vulkan draw's recorded state from a SQL database through Exposed, as a
 * DrawStateDataSource. Both get overloads go through fetchDrawState, which runs one suspending
 * transaction. It first finds the draw row, then optionally the secondary command buffer
 * execution, then the enclosing render pass instance. It then builds DrawState from per-aspect
 * queries keyed by the draw's state instance or its graphics pipeline id. The draw lookup must
 * come first, because every later query uses ids from its record.
 */
package com.google.sherlock.frame.data.draw

import androidx.compose.runtime.internal.StabilityInferred
import com.google.sherlock.frame.data.sql.tables.CommandBufferInstancesTable
import com.google.sherlock.frame.data.sql.tables.CommandBuffersTable
import com.google.sherlock.frame.data.sql.tables.DrawInstancesTable
import com.google.sherlock.frame.vulkan.enums.VkPipelineBindPoint
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.greater
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.isNotNull
import org.jetbrains.exposed.v1.core.less
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

@StabilityInferred(parameters = 0)
class SqlDrawStateDataSource(
  private val database: Database,
) : DrawStateDataSource {
  /**
   * The isIndexed column holds an integer, and only this value maps to true; any other stored
   * value reads as a non-indexed draw.
   */
  private val INDEXED_TRUE_VALUE = 1

  /**
   * Passing null as the secondary event makes the render pass and command buffer handle come from
   * the draw's own command buffer.
   */
  override suspend fun get(drawApiEvent: Int): DrawState? = fetchDrawState(drawApiEvent, null)

  override suspend fun get(secondaryExecutionEvent: Int, drawApiEvent: Int): DrawState? = fetchDrawState(drawApiEvent, secondaryExecutionEvent)

  /**
   * Loads the full [DrawState] for [drawApiEvent] in one transaction, or null if no draw is
   * recorded there. When the draw ran in a secondary command buffer executed at
   * [secondaryExecutionEvent], the render pass and command buffer handle come from the
   * executing (parent) command buffer.
   */
  private suspend fun fetchDrawState(drawApiEvent: Int, secondaryExecutionEvent: Int?): DrawState? = suspendTransaction(db = database) {
      // Returning null here ends the whole lookup before any other query runs, so get yields null
      // whenever the draw row is missing or ambiguous.
      val drawRecord = fetchDrawInstanceRecord(drawApiEvent) ?: return@suspendTransaction null

      // The draw's command buffer instance goes with the event, so the execution found is tied to
      // the buffer that recorded the draw.
      val secondaryExecution =
        secondaryExecutionEvent?.let { fetchSecondaryExecution(it, drawRecord.commandBufferInstance) }

      // If the secondary execution already carries a parent render pass, that is used. Otherwise
      // the search runs in the parent command buffer at its vkCmdExecuteCommands event, or, with
      // no secondary, in the draw's own buffer at the draw event. For example, with execute at
      // event 80 and the draw at 120, the search uses event 80.
      val parentRenderPassInstance =
        secondaryExecution?.parentRenderPassInstance
          ?: fetchRenderPassInstanceId(
            primaryCommandBufferInstance =
              secondaryExecution?.parentCommandBufferInstance
                ?: drawRecord.commandBufferInstance,
            activeApiEvent = secondaryExecution?.vkCmdExecuteCommands ?: drawRecord.drawApiEvent,
          )

      // checkNotNull throws IllegalStateException when no render pass instance was found, so the
      // transaction fails instead of returning null.
      val (renderPass, framebuffer) = fetchRenderPassAndFramebuffer(checkNotNull(parentRenderPassInstance))
      val boundPipelines = fetchBoundPipelineInstances(drawRecord.stateInstanceId)
      // Only the first pipeline bound at the graphics bind point counts. Without one, the
      // pipeline, stage, push constant and state fields come out null or empty.
      val graphicsPipeline =
        boundPipelines.firstOrNull {
          it.bindPoint == VkPipelineBindPoint.VK_PIPELINE_BIND_POINT_GRAPHICS
        }
      // For a secondary draw, commandBufferHandle reports the parent buffer, while the draw's own
      // handle is kept in secondaryCommandBufferExecution. The index binding is queried only for
      // indexed draws.
      DrawState(
        drawApiEvent = drawRecord.drawApiEvent,
        commandBufferHandle = secondaryExecution?.parentCommandBufferHandle ?: drawRecord.commandBufferHandle,
        secondaryCommandBufferExecution = secondaryExecution?.let { toExecution(it, drawRecord.commandBufferHandle) },
        parameters = fetchDrawParameters(drawRecord.instanceId, drawRecord.isIndexed),
        pipeline = graphicsPipeline?.pipeline,
        vertexBindings = fetchVertexBindings(drawRecord.stateInstanceId),
        indexBinding = if (drawRecord.isIndexed) fetchIndexBinding(drawRecord.stateInstanceId) else null,
        shaderStages = graphicsPipeline?.let { fetchShaderStages(it.pipelineId) } ?: emptyList(),
        pushConstants = graphicsPipeline?.let { fetchPushConstants(it.pipelineId) } ?: emptyList(),
        depthStencilState = graphicsPipeline?.let { fetchDepthStencilState(it.pipelineId) },
        multisampleState = graphicsPipeline?.let { fetchMultisampleState(it.pipelineId) },
        tessellationState = graphicsPipeline?.let { fetchTessellationState(it.pipelineId) },
        dynamicState =
          graphicsPipeline?.let { fetchDynamicStates(it.pipelineId, drawRecord.stateInstanceId) } ?: emptyList(),
        renderPass = renderPass,
        framebuffer = framebuffer,
      )
    }

  /**
   * Finds the draw recorded at [drawApiEvent] inside a command buffer instance with
   * `begin_api_event < draw_api_event < end_api_event`, together with the handle of the
   * enclosing command buffer. Null unless exactly one row matches.
   */
  private fun fetchDrawInstanceRecord(drawApiEvent: Int): DrawInstanceRecord? = DrawInstancesTable
      .innerJoin(
        otherTable = CommandBufferInstancesTable,
        onColumn = { commandBufferInstance },
        otherColumn = { instanceId },
      ).innerJoin(
        otherTable = CommandBuffersTable,
        onColumn = { CommandBufferInstancesTable.commandBuffer },
        otherColumn = { id },
      ).select(
        DrawInstancesTable.instanceId,
        DrawInstancesTable.drawApiEvent,
        DrawInstancesTable.stateInstance,
        DrawInstancesTable.commandBufferInstance,
        DrawInstancesTable.isIndexed,
        CommandBuffersTable.bufferHandle,
      ).where {
        (DrawInstancesTable.drawApiEvent eq drawApiEvent) and
          (CommandBufferInstancesTable.beginApiEvent less DrawInstancesTable.drawApiEvent) and
          // Command buffer instances with no recorded end are excluded, so the draw must fall
          // strictly inside a closed begin/end range.
          CommandBufferInstancesTable.endApiEvent.isNotNull() and
          (CommandBufferInstancesTable.endApiEvent greater DrawInstancesTable.drawApiEvent)
      }.singleOrNull()
      ?.let {
        DrawInstanceRecord(
          instanceId = it[DrawInstancesTable.instanceId],
          drawApiEvent = it[DrawInstancesTable.drawApiEvent],
          stateInstanceId = it[DrawInstancesTable.stateInstance],
          commandBufferInstance = it[DrawInstancesTable.commandBufferInstance],
          commandBufferHandle = it[CommandBuffersTable.bufferHandle],
          isIndexed = it[DrawInstancesTable.isIndexed] == INDEXED_TRUE_VALUE,
        )
      }
}
