/*
 * Reads Vulkan submission data from a trace database and builds, for each queue present, a tree of
 * submits, the primary command buffers they carry and the secondary buffers each primary executes.
 * The single-present load opens one transaction, calls loadSubmissions and loadExecutions inside
 * it, groups both results and feeds them to the tree-builder DSL. Primaries and their secondaries
 * are matched only by the primary instance's begin API event. The overload without a present lists
 * every present event in ascending order and builds one tree per event.
 */
package com.google.sherlock.frame.data.execution.commandbuffers

import com.google.sherlock.frame.data.sql.tables.CommandBufferInstancesTable
import com.google.sherlock.frame.data.sql.tables.CommandBuffersTable
import com.google.sherlock.frame.data.sql.tables.QueuePresentsTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitBatchesTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitBuffersTable
import com.google.sherlock.frame.data.sql.tables.QueueSubmitsTable
import com.google.sherlock.frame.data.sql.tables.SecondaryCommandBufferExecutionsTable
import org.jetbrains.exposed.v1.core.SortOrder
import org.jetbrains.exposed.v1.core.alias
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.innerJoin
import org.jetbrains.exposed.v1.core.isNotNull
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.select
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

/**
 * Loads command buffer execution trees from the trace database.
 */
object SqlCommandBufferExecutionTree {

  /** Builds the execution tree of the frame ended by the given vkQueuePresent event. */
  suspend fun load(
    database: Database,
    vkQueuePresent: Int,
  ): CommandBufferExecutionTree = suspendTransaction(database) {
    // Rows arrive sorted by submit event, then batch index, then buffer index, and that order
    // carries through the grouping below into the tree.
    val primaryCommandBuffers = loadSubmissions(vkQueuePresent)
    // groupBy keeps keys in first-seen order, so rows for submits 10, 10 and 20 become {10: [a,
    // b], 20: [c]}, with submits ascending and buffers still in batch/buffer order.
    val primaryBySubmit = primaryCommandBuffers.groupBy { it.vkQueueSubmit }
    // A primary's begin event identifies its instance, and the set drops duplicates if one
    // instance appears in several rows.
    val submittedBeginEvents = primaryCommandBuffers.mapTo(mutableSetOf()) { it.vkBeginCommandBuffer }
    val executionsByPrimary = loadExecutions(submittedBeginEvents).groupBy { it.primaryVkBeginCommandBuffer }

    buildCommandBufferExecutionTree {
      present(vkQueuePresent) {
        primaryBySubmit.forEach { (vkQueueSubmit, buffers) ->
          submit(vkQueueSubmit) {
            buffers.forEach { primary ->
              primaryCommandBuffer(
                primary.bufferHandle,
                primary.batchIndex,
                primary.bufferIndex,
                primary.vkBeginCommandBuffer,
                primary.vkEndCommandBuffer,
              ) {
                // A null lookup means the primary executed no secondary buffers, so it is added
                // with no children.
                executionsByPrimary[primary.vkBeginCommandBuffer]?.forEach { secondary ->
                  secondaryCommandBuffer(
                    secondary.secondaryBufferHandle,
                    secondary.vkCmdExecuteCommands,
                    secondary.executionIndex,
                    secondary.secondaryVkBeginCommandBuffer,
                    secondary.secondaryVkEndCommandBuffer,
                  )
                }
              }
            }
          }
        }
      }
    }
  }

  /** Builds one execution tree per recorded vkQueuePresent event, in event order. */
  suspend fun load(
    database: Database,
  ): List<CommandBufferExecutionTree> = suspendTransaction(database) {
    // Ascending order makes the returned list follow event order.
    val presentEvents = QueuePresentsTable
      .select(QueuePresentsTable.apiEvent)
      .orderBy(QueuePresentsTable.apiEvent to SortOrder.ASC)
      .map { it[QueuePresentsTable.apiEvent] }
    // Each present runs its own submission and execution queries, so N presents cost 1 + 2N
    // queries.
    presentEvents.map { load(database, it) }
  }

  /**
   * Submits are tied to the present through a shared frame value, not through event order. The
   * where clause fixes the present, so the first sort key is constant. A submitted instance with a
   * null end event makes checkNotNull throw IllegalStateException.
   */
  private suspend fun loadSubmissions(vkQueuePresent: Int): List<Submission> = suspendTransaction {
    QueueSubmitBuffersTable
      .innerJoin(QueueSubmitBatchesTable, { submissionBatch }, { QueueSubmitBatchesTable.submissionBatchId })
      .innerJoin(QueueSubmitsTable, { QueueSubmitBatchesTable.submission }, { QueueSubmitsTable.submissionId })
      .innerJoin(QueuePresentsTable, { QueueSubmitsTable.frame }, { QueuePresentsTable.frame })
      .innerJoin(
        CommandBufferInstancesTable,
        { QueueSubmitBuffersTable.commandBufferInstance },
        { CommandBufferInstancesTable.instanceId },
      )
      .innerJoin(CommandBuffersTable, { CommandBufferInstancesTable.commandBuffer }, { CommandBuffersTable.bufferId })
      .select(
        QueuePresentsTable.apiEvent,
        QueueSubmitsTable.apiEvent,
        QueueSubmitBatchesTable.batchIndex,
        QueueSubmitBuffersTable.bufferIndex,
        CommandBuffersTable.bufferHandle,
        CommandBufferInstancesTable.beginApiEvent,
        CommandBufferInstancesTable.endApiEvent,
      )
      .where { QueuePresentsTable.apiEvent eq vkQueuePresent }
      .orderBy(
        QueuePresentsTable.apiEvent to SortOrder.ASC,
        QueueSubmitsTable.apiEvent to SortOrder.ASC,
        QueueSubmitBatchesTable.batchIndex to SortOrder.ASC,
        QueueSubmitBuffersTable.bufferIndex to SortOrder.ASC,
      )
      .map { row ->
        Submission(
          vkQueuePresent = row[QueuePresentsTable.apiEvent],
          vkQueueSubmit = row[QueueSubmitsTable.apiEvent],
          batchIndex = row[QueueSubmitBatchesTable.batchIndex],
          bufferIndex = row[QueueSubmitBuffersTable.bufferIndex],
          bufferHandle = row[CommandBuffersTable.bufferHandle],
          vkBeginCommandBuffer = row[CommandBufferInstancesTable.beginApiEvent],
          vkEndCommandBuffer = checkNotNull(row[CommandBufferInstancesTable.endApiEvent]),
        )
      }
  }

  /** Loads the secondary command buffer executions of the primary buffers begun by [submittedBuffers]. */
  private suspend fun loadExecutions(submittedBuffers: Set<Int>): List<Execution> {
    // The instances table is joined twice, once for the executing primary and once for the
    // executed secondary, and the two aliases keep their columns apart.
    val parentCommandBufferInstances = CommandBufferInstancesTable.alias("parentCommandBufferInstances")
    val secondaryCommandBufferInstances = CommandBufferInstancesTable.alias("secondaryCommandBufferInstances")
    return suspendTransaction {
      // Sorted by the vkCmdExecuteCommands event, then by execution index, so several buffers
      // passed to one execute call keep their listed positions.
      SecondaryCommandBufferExecutionsTable
        .innerJoin(
          parentCommandBufferInstances,
          { parentCommandBufferInstances[CommandBufferInstancesTable.instanceId] },
          { SecondaryCommandBufferExecutionsTable.parentCommandBufferInstance },
        )
        .innerJoin(
          secondaryCommandBufferInstances,
          { secondaryCommandBufferInstances[CommandBufferInstancesTable.instanceId] },
          { SecondaryCommandBufferExecutionsTable.secondaryCommandBufferInstance },
        )
        .innerJoin(
          CommandBuffersTable,
          { secondaryCommandBufferInstances[CommandBufferInstancesTable.commandBuffer] },
          { CommandBuffersTable.bufferId },
        )
        .select(
          parentCommandBufferInstances[CommandBufferInstancesTable.instanceId],
          parentCommandBufferInstances[CommandBufferInstancesTable.beginApiEvent],
          SecondaryCommandBufferExecutionsTable.apiEvent,
          SecondaryCommandBufferExecutionsTable.executionIndex,
          CommandBuffersTable.bufferHandle,
          secondaryCommandBufferInstances[CommandBufferInstancesTable.beginApiEvent],
          secondaryCommandBufferInstances[CommandBufferInstancesTable.endApiEvent],
        )
        .where {
          // Only parents with a recorded end event are kept; the limit to this frame's primaries
          // is applied afterward in Kotlin.
          parentCommandBufferInstances[CommandBufferInstancesTable.endApiEvent].isNotNull()
        }
        .orderBy(
          SecondaryCommandBufferExecutionsTable.apiEvent to SortOrder.ASC,
          SecondaryCommandBufferExecutionsTable.executionIndex to SortOrder.ASC,
        )
        .asSequence()
        .filter {
          // The membership test runs in memory, so the query returns executions from every frame
          // and each call walks all of them.
          it[parentCommandBufferInstances[CommandBufferInstancesTable.beginApiEvent]] in submittedBuffers
        }
        .mapTo(mutableListOf()) {
          val vkBeginCommandBuffer = it[secondaryCommandBufferInstances[CommandBufferInstancesTable.beginApiEvent]]
          // Throws IllegalStateException when an executed secondary instance has no end event.
          val vkEndCommandBuffer =
            checkNotNull(it[secondaryCommandBufferInstances[CommandBufferInstancesTable.endApiEvent]])
          Execution(
            primaryVkBeginCommandBuffer = it[parentCommandBufferInstances[CommandBufferInstancesTable.beginApiEvent]],
            vkCmdExecuteCommands = it[SecondaryCommandBufferExecutionsTable.apiEvent],
            executionIndex = it[SecondaryCommandBufferExecutionsTable.executionIndex],
            secondaryBufferHandle = it[CommandBuffersTable.bufferHandle],
            secondaryVkBeginCommandBuffer = vkBeginCommandBuffer,
            secondaryVkEndCommandBuffer = vkEndCommandBuffer,
          )
        }
    }
  }

  /**
   * One submitted primary command buffer: its submit event, its batch and buffer positions, its
   * handle and the begin/end events of that recorded instance.
   */
  private data class Submission(
    val vkQueuePresent: Int,
    val vkQueueSubmit: Int,
    val batchIndex: Int,
    val bufferIndex: Int,
    val bufferHandle: Long,
    val vkBeginCommandBuffer: Int,
    val vkEndCommandBuffer: Int,
  )

  /**
   * One secondary command buffer execution, linked back to its primary by
   * primaryVkBeginCommandBuffer, which holds the same kind of value as
   * Submission.vkBeginCommandBuffer.
   */
  private data class Execution(
    val primaryVkBeginCommandBuffer: Int,
    val vkCmdExecuteCommands: Int,
    val executionIndex: Int,
    val secondaryBufferHandle: Long,
    val secondaryVkBeginCommandBuffer: Int,
    val secondaryVkEndCommandBuffer: Int,
  )
}
