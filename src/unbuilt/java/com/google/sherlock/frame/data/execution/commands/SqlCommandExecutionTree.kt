/*
 * Builds the command execution tree for one frame, identified by its vkQueuePresent id, inside a
 * single suspending database transaction. Each loader first reads the frame's command buffer
 * execution tree and flattens it into the set of vkBeginCommandBuffer ids for every primary and
 * secondary buffer. It queries commands for those ids and hands both the tree and the commands to
 * CommandExecutionTreeBuilder. The private sequence helpers walk submits, then their primaries,
 * then each primary's secondaries.
 */
package com.google.sherlock.frame.data.execution.commands

import com.google.sherlock.frame.data.execution.commandbuffers.CommandBufferExecutionTree
import com.google.sherlock.frame.data.execution.commandbuffers.SqlCommandBufferExecutionTree
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

/** Fetch command executions. */
object SqlCommandExecutionTree {

  /** Loads all command buffers within a frame. */
  suspend fun loadAll(database: Database, vkQueuePresent: Int): CommandExecutionTree =
    suspendTransaction(database) {
      // The buffer tree must come first, since the command query is keyed by its begin ids and the
      // builder needs the tree itself.
      val executionTree = SqlCommandBufferExecutionTree.load(database, vkQueuePresent)
      // toSet collapses an id that appears more than once, so each buffer is queried only once.
      val commandBuffers =
        SqlCommands.loadAllCommands(
          database = database,
          commandBufferBeginEvents = onPresent(executionTree).toSet(),
        )
      CommandExecutionTreeBuilder(
          commandBufferExecutionTree = executionTree,
          commandExecutions = commandBuffers,
        )
        .build()
    }

  /** Loads draw commands within a frame. */
  suspend fun loadDraws(database: Database, vkQueuePresent: Int): CommandExecutionTree =
    suspendTransaction(database) {
      val executionTree = SqlCommandBufferExecutionTree.load(database, vkQueuePresent)
      // Same as loadAll, except that loadDrawCalls restricts the result to draw calls.
      val commandBuffers =
        SqlCommands.loadDrawCalls(
          database = database,
          commandBufferBeginEvents = onPresent(executionTree).toSet(),
        )
      CommandExecutionTreeBuilder(
          commandBufferExecutionTree = executionTree,
          commandExecutions = commandBuffers,
        )
        .build()
    }

  /** Gather all vkBeginCommandBuffer on vkQueuePresent call. */
  private fun onPresent(executionTree: CommandBufferExecutionTree): Sequence<Int> = sequence {
    // The sequence is lazy, so the walk only runs when toSet consumes it.
    for (submit in executionTree.submits) {
      yieldAll(onSubmit(submit))
    }
  }

  /** Gather all vkBeginCommandBuffer on vkQueueSubmit call. */
  private fun onSubmit(submit: CommandBufferExecutionTree.Submit): Sequence<Int> = sequence {
    for (primary in submit.primaryCommandBuffers) {
      yieldAll(onPrimaryCommandBuffer(primary))
    }
  }

  /** Gather vkBeginCommandBuffer associated with a primary command buffer. */
  private fun onPrimaryCommandBuffer(
    primary: CommandBufferExecutionTree.PrimaryCommandBuffer
  ): Sequence<Int> = sequence {
    // A primary's own begin id is yielded before those of its secondaries.
    yield(primary.vkBeginCommandBuffer)
    for (it in primary.secondaryCommandBuffers) {
      yield(it.vkBeginCommandBuffer)
    }
  }
}
