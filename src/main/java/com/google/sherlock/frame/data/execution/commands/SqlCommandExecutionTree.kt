package com.google.sherlock.frame.data.execution.commands

import com.google.sherlock.frame.data.execution.commandbuffers.SqlCommandBufferExecutionTree
import com.google.sherlock.frame.data.execution.renderpasses.RenderPassExecutionTree
import com.google.sherlock.frame.data.execution.renderpasses.SqlRenderPassExecutionTree
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.transactions.suspendTransaction

/**
 * Builder utility for creating a [CommandExecutionTree] using data from a database.
 */
object SqlCommandExecutionTree {
  /**
   * Builds a [CommandExecutionTree] that contains every recorded command.
   *
   * @param database is the database to read data from.
   * @param vkQueuePresent is the integer id for `vkQueuePresent`.
   * @return a completed execution tree.
   */
  suspend fun loadAll(database: Database, vkQueuePresent: Int): CommandExecutionTree =
    suspendTransaction(database) {
      // This must run first because the render pass tree is built from the command buffer tree.
      val commandBufferTree = SqlCommandBufferExecutionTree.load(database, vkQueuePresent)
      val executionTree = SqlRenderPassExecutionTree.load(database, commandBufferTree)
      // The sequence is collected into a set, so a command buffer submitted more than once yields
      // a single id. That id set is what both loaders receive.
      val commands = SqlCommands.loadAllCommands(database, onPresent(executionTree).toSet())

      CommandExecutionTreeBuilder(
        executionTree = executionTree,
        commands = commands,
      ).build()
    }

  /**
   * Builds a [CommandExecutionTree] that contains all draw commands.
   *
   * @param database is the database to read data from.
   * @param vkQueuePresent is the integer id for `vkQueuePresent`.
   * @return a completed execution tree.
   */
  suspend fun loadDraws(database: Database, vkQueuePresent: Int): CommandExecutionTree =
    suspendTransaction(database) {
      val commandBufferTree = SqlCommandBufferExecutionTree.load(database, vkQueuePresent)
      val executionTree = SqlRenderPassExecutionTree.load(database, commandBufferTree)
      val commands = SqlCommands.loadDrawCalls(database, onPresent(executionTree).toSet())

      CommandExecutionTreeBuilder(
        executionTree = executionTree,
        commands = commands,
      ).build()
    }

  /** Yields the `vkBeginCommandBuffer` ids of every command buffer submitted in the tree. */
  private fun onPresent(executionTree: RenderPassExecutionTree): Sequence<Int> = sequence {
    // Submits are visited in the tree's order, so ids stay in submission order until deduplicated.
    for (submit in executionTree.submits) {
      yieldAll(onSubmit(submit))
    }
  }

  private fun onSubmit(submit: RenderPassExecutionTree.Submit): Sequence<Int> = sequence {
    for (primaryCommandBuffer in submit.primaryCommandBuffers) {
      yieldAll(onPrimaryCommandBuffer(primaryCommandBuffer))
    }
  }

  private fun onPrimaryCommandBuffer(primary: RenderPassExecutionTree.PrimaryCommandBuffer): Sequence<Int> =
    sequence {
      // The primary's own id comes before the ids of the secondaries it executes.
      yield(primary.vkBeginCommandBuffer)
      for (command in primary.children) {
        // Children of any other kind contribute no id.
        when (command) {
          is RenderPassExecutionTree.SecondaryCommandBuffer -> {
            yield(command.vkBeginCommandBuffer)
          }

          is RenderPassExecutionTree.RenderPass -> {
            // Secondary command buffers executed inside a render pass are reached only through
            // that render pass.
            for (renderPass in command.secondaryCommandBuffers) {
              yield(renderPass.vkBeginCommandBuffer)
            }
          }
        }
      }
    }
}
