/*
 * Looks up draw-related state in a SQL capture database through Exposed queries: the render pass
 * open at an event inside a primary command buffer, the secondary-buffer execution that ran a
 * given buffer instance, and the parameters of one draw. Each helper builds a join or filter,
 * reads at most one row with singleOrNull, and maps that row to a result or to null. The class
 * holds no state, so the helpers can be called in any order. The queries run when singleOrNull
 * reads them, so they need an active Exposed transaction.
 */
package com.google.sherlock.frame.data.draw

import com.google.sherlock.frame.data.sql.tables.CommandBufferInstancesTable
import com.google.sherlock.frame.data.sql.tables.CommandBuffersTable
import com.google.sherlock.frame.data.sql.tables.DrawInstanceInfosTable
import com.google.sherlock.frame.data.sql.tables.RenderPassInstancesTable
import com.google.sherlock.frame.data.sql.tables.SecondaryCommandBufferExecutionsTable
import org.jetbrains.exposed.v1.core.alias
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.greater
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.isNotNull
import org.jetbrains.exposed.v1.core.less
import org.jetbrains.exposed.v1.jdbc.select

/**
 * Implements DrawStateDataSource with no fields, so every lookup depends only on its arguments.
 */
internal class SqlDrawStateDataSource : DrawStateDataSource {

  /**
   * Finds the render pass inside the given primary buffer instance that is open at activeApiEvent.
   * For example, with the buffer spanning events 10–50, a pass spanning 12–30 and event 20, the
   * checks 10<12, 12<20, 30>20 and 30<50 all pass. Because every comparison is strict, a pass that
   * begins exactly at the event is excluded. singleOrNull yields null when no row matches or when
   * several do.
   */
  private fun fetchRenderPassInstanceId(
    primaryCommandBufferInstance: Int,
    activeApiEvent: Int,
  ): Int? {
    return RenderPassInstancesTable.innerJoin(
      CommandBufferInstancesTable,
      onColumn = { commandBufferInstance },
      otherColumn = { instanceId },
    ).select(RenderPassInstancesTable.instanceId).where {
      (RenderPassInstancesTable.commandBufferInstance eq
          primaryCommandBufferInstance) and
          // The render pass must be active at the given event and lie within its command buffer:
          // it begins after the command buffer begins and ends before the command buffer ends.
          (CommandBufferInstancesTable.beginApiEvent less RenderPassInstancesTable.beginApiEvent) and
          (RenderPassInstancesTable.beginApiEvent less activeApiEvent) and
          // A pass with no recorded end never matches, even if it is still open at the event.
          RenderPassInstancesTable.endApiEvent.isNotNull() and
          (RenderPassInstancesTable.endApiEvent greater activeApiEvent) and
          // A pass inside a buffer that was never ended is likewise excluded.
          CommandBufferInstancesTable.endApiEvent.isNotNull() and
          (RenderPassInstancesTable.endApiEvent less
              CommandBufferInstancesTable.endApiEvent)
    }.singleOrNull()?.let { it[RenderPassInstancesTable.instanceId] }
  }

  /**
   * Returns where commandBufferInstance was executed as a secondary buffer at
   * secondaryExecutionEvent, along with its parent instance, the parent's buffer handle and the
   * parent render pass.
   */
  private fun fetchSecondaryExecution(
    secondaryExecutionEvent: Int,
    commandBufferInstance: Int,
  ): SecondaryExecutionInfo? {
    // Aliases are required because CommandBufferInstancesTable is joined twice, once as the parent
    // and once as the secondary. CommandBuffersTable gets its own alias to fetch the parent's
    // handle.
    val parentBufferTable = CommandBufferInstancesTable.alias("parent_command_buffer")
    val secondaryBufferTable = CommandBufferInstancesTable.alias("secondary_command_buffer")
    val parentBufferObjTable = CommandBuffersTable.alias("parent_command_buffer_object")
    return SecondaryCommandBufferExecutionsTable.innerJoin(
      otherTable = parentBufferTable,
      onColumn = { parentCommandBufferInstance },
      otherColumn = { parentBufferTable[CommandBufferInstancesTable.instanceId] },
    ).innerJoin(
      otherTable = secondaryBufferTable,
      onColumn = { SecondaryCommandBufferExecutionsTable.secondaryCommandBufferInstance },
      otherColumn = { secondaryBufferTable[CommandBufferInstancesTable.instanceId] },
    ).innerJoin(
      otherTable = parentBufferObjTable,
      onColumn = { parentBufferTable[CommandBufferInstancesTable.commandBuffer] },
      otherColumn = { parentBufferObjTable[CommandBuffersTable.id] },
    ).select(
      SecondaryCommandBufferExecutionsTable.apiEvent,
      SecondaryCommandBufferExecutionsTable.parentCommandBufferInstance,
      SecondaryCommandBufferExecutionsTable.parentRenderPassInstance,
      parentBufferObjTable[CommandBuffersTable.bufferHandle],
    ).where {
      (SecondaryCommandBufferExecutionsTable.apiEvent eq secondaryExecutionEvent) and
          (SecondaryCommandBufferExecutionsTable.secondaryCommandBufferInstance eq
              commandBufferInstance) and
          // The secondary buffer must have finished recording before the execution event. For
          // example, a secondary buffer ending at 5, a parent spanning 8–40 and execution at 20
          // match.
          secondaryBufferTable[CommandBufferInstancesTable.endApiEvent].isNotNull() and
          // This command buffer is nested inside of the parent command buffer, so it must have
          // been executed after the parent buffer is begun and before the parent buffer is ended.
          parentBufferTable[CommandBufferInstancesTable.endApiEvent].isNotNull() and
          (parentBufferTable[CommandBufferInstancesTable.beginApiEvent] less
              SecondaryCommandBufferExecutionsTable.apiEvent) and
          (secondaryBufferTable[CommandBufferInstancesTable.endApiEvent] less
              SecondaryCommandBufferExecutionsTable.apiEvent) and
          (SecondaryCommandBufferExecutionsTable.apiEvent less
              parentBufferTable[CommandBufferInstancesTable.endApiEvent])
    }.singleOrNull()?.let {
      // The `return null` inside let exits the whole function, so a row whose parent instance is
      // null gives no result instead of a partial one.
      SecondaryExecutionInfo(
        it[SecondaryCommandBufferExecutionsTable.apiEvent],
        it[SecondaryCommandBufferExecutionsTable.parentCommandBufferInstance]
          ?: return null,
        it[parentBufferObjTable[CommandBuffersTable.bufferHandle]],
        it[SecondaryCommandBufferExecutionsTable.parentRenderPassInstance],
      )
    }
  }

  /**
   * The caller's isIndexedDraw flag, not the stored row, picks the DrawIndexed or Draw shape. A
   * missing row gives null.
   */
  private fun fetchDrawParameters(
    drawInstanceId: Int,
    isIndexedDraw: Boolean,
  ): DrawParameters? {
    return DrawInstanceInfosTable
      .select(
        DrawInstanceInfosTable.vertexCount,
        DrawInstanceInfosTable.firstVertex,
        DrawInstanceInfosTable.indexCount,
        DrawInstanceInfosTable.firstIndex,
        DrawInstanceInfosTable.vertexOffset,
        DrawInstanceInfosTable.instanceCount,
        DrawInstanceInfosTable.firstInstance,
      )
      .where {
        DrawInstanceInfosTable.drawInstance eq drawInstanceId
      }
      .singleOrNull()
      ?.let { draw ->
        if (isIndexedDraw) {
          // A null index count, first index or vertex offset becomes 0. The instance fields are
          // copied as read.
          DrawParameters.DrawIndexed(
            indexCount = draw[DrawInstanceInfosTable.indexCount] ?: 0,
            instanceCount = draw[DrawInstanceInfosTable.instanceCount],
            firstIndex = draw[DrawInstanceInfosTable.firstIndex] ?: 0,
            vertexOffset = draw[DrawInstanceInfosTable.vertexOffset] ?: 0,
            firstInstance = draw[DrawInstanceInfosTable.firstInstance],
          )
        } else {
          // A null vertex count or first vertex becomes 0, so a row with missing values still
          // produces parameters.
          DrawParameters.Draw(
            vertexCount = draw[DrawInstanceInfosTable.vertexCount] ?: 0,
            instanceCount = draw[DrawInstanceInfosTable.instanceCount],
            firstVertex = draw[DrawInstanceInfosTable.firstVertex] ?: 0,
            firstInstance = draw[DrawInstanceInfosTable.firstInstance],
          )
        }
      }
  }
}
