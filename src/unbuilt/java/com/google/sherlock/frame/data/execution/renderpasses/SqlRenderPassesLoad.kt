/*
 * Loads the render passes recorded in the given command buffers. Each pass is tagged with its
 * command buffer's begin event and with the pass's own begin and end events. Render pass
 * recordings are joined to their command buffer recording and ordered by command buffer begin,
 * then by pass begin. The requested begin events are then filtered in memory, so the output keeps
 * that order. The function runs as an extension inside an open JDBC transaction.
 */
package com.google.sherlock.frame.data.execution.renderpasses

import com.google.sherlock.frame.data.sql.tables.CommandBufferRecordingsTable
import com.google.sherlock.frame.data.sql.tables.RenderPassRecordingsTable
import com.google.sherlock.frame.data.sql.tables.beginApiEvent
import com.google.sherlock.frame.data.sql.tables.commandBufferInstance
import com.google.sherlock.frame.data.sql.tables.endApiEvent
import com.google.sherlock.frame.data.sql.tables.instanceId
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.isNotNull
import org.jetbrains.exposed.v1.jdbc.JdbcTransaction
import org.jetbrains.exposed.v1.jdbc.select

internal suspend fun JdbcTransaction.loadRenderPasses(
  commandBufferBeginEvents: Set<Int>,
): List<RenderPass> {
  // With an empty set the in-memory filter would reject every row, so returning early skips the
  // query entirely.
  if (commandBufferBeginEvents.isEmpty()) {
    return emptyList()
  }
  return RenderPassRecordingsTable.innerJoin(
    CommandBufferRecordingsTable,
    { RenderPassRecordingsTable.commandBufferInstance },
    { CommandBufferRecordingsTable.instanceId },
  )
    .select(
      CommandBufferRecordingsTable.beginApiEvent,
      RenderPassRecordingsTable.beginApiEvent,
      RenderPassRecordingsTable.endApiEvent,
    )
    .where {
      // Passes with no recorded end event are excluded in SQL, which is what lets the later
      // checkNotNull on the end event hold.
      RenderPassRecordingsTable.endApiEvent.isNotNull()
    }
    .orderBy(
      CommandBufferRecordingsTable.beginApiEvent to SortOrder.ASC,
      RenderPassRecordingsTable.beginApiEvent to SortOrder.ASC,
    )
    .asSequence()
    .filter { row -> row[CommandBufferRecordingsTable.beginApiEvent] in commandBufferBeginEvents }
    .map { row ->
      val end = checkNotNull(row[RenderPassRecordingsTable.endApiEvent])
      RenderPass(
        commandBufferBeginApiEvent = row[CommandBufferRecordingsTable.beginApiEvent].toInt(),
        vkCmdBeginRenderPass = row[RenderPassRecordingsTable.beginApiEvent].toInt(),
        vkCmdEndRenderPass = end,
      )
    }.toList()
}
