/*
 * Loads the completed render passes recorded for a chosen set of command buffers inside one
 * suspending database transaction. Each command buffer is identified by the API event of its
 * vkBeginCommandBuffer.
 */
package com.google.sherlock.frame.data.execution.renderpasses

import androidx.compose.runtime.internal.StabilityInferred
import com.google.sherlock.frame.data.sql.tables.CommandBufferInstancesTable
import com.google.sherlock.frame.data.sql.tables.RenderPassInstancesTable
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.isNotNull
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

@StabilityInferred(parameters = 1)
object SqlRenderPasses {
  suspend fun load(
    database: Database,
    commandBufferBeginEvents: Set<Int>,
  ): List<RenderPass> =
    suspendTransaction(database) {
      // An empty set returns without querying, because the filter below would reject every row
      // anyway.
      if (commandBufferBeginEvents.isEmpty()) {
        emptyList()
      } else {
        // The join pairs each render pass instance with its command buffer through
        // commandBufferInstance equal to instanceId. Passes without an end event are dropped. Rows
        // are ordered by buffer begin event and then by pass begin event, so passes come out
        // grouped per buffer in recording order. The filter then keeps only the requested buffers.
        RenderPassInstancesTable.innerJoin(
            CommandBufferInstancesTable,
            { commandBufferInstance },
            { instanceId },
          )
          .select(
            CommandBufferInstancesTable.beginApiEvent,
            RenderPassInstancesTable.beginApiEvent,
            RenderPassInstancesTable.endApiEvent,
          )
          .where { RenderPassInstancesTable.endApiEvent.isNotNull() }
          .orderBy(
            CommandBufferInstancesTable.beginApiEvent to SortOrder.ASC,
            RenderPassInstancesTable.beginApiEvent to SortOrder.ASC,
          )
          .asSequence()
          .filter { row -> row[CommandBufferInstancesTable.beginApiEvent] in commandBufferBeginEvents }
          .map { row ->
            RenderPass(
              vkBeginCommandBuffer = row[CommandBufferInstancesTable.beginApiEvent],
              vkCmdBeginRenderPass = row[RenderPassInstancesTable.beginApiEvent],
              vkCmdEndRenderPass = checkNotNull(row[RenderPassInstancesTable.endApiEvent]),
            )
          }
          .toList()
      }
    }
}
