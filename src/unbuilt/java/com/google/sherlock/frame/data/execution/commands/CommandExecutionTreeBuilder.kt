/*
 * Turns a command-buffer execution tree and recorded command lists into a command execution tree.
 * Each submit's primary buffers are rebuilt with their own commands, with the begin and end
 * markers dropped. Any command that equals a secondary buffer's vkCmdExecuteCommands value is
 * replaced by those secondary buffers in execution-index order, and each of them carries its own
 * filtered commands. Command lists are looked up by the buffer's begin-command value, and a
 * missing one throws IllegalArgumentException.
 */
package com.google.sherlock.frame.data.execution.commands

import com.google.sherlock.frame.data.execution.commandbuffers.CommandBufferExecutionTree

class CommandExecutionTreeBuilder(
  private val executionTree: CommandBufferExecutionTree,
  private val commandBuffers: List<CommandBuffer>,
) {
  /**
   * Keyed by the begin command, so if two buffers share one, the last in the list wins.
   */
  private val commandBuffersByVkBeginCommandBuffer =
    commandBuffers.associateBy { it.vkBeginCommandBuffer }

  fun build(): CommandExecutionTree =
    CommandExecutionTree(
      executionTree.vkQueuePresent,
      executionTree.submits.map { submit ->
        CommandExecutionTree.Submit(
          submit.vkQueueSubmit,
          submit.primaryCommandBuffers.map { buildPrimaryCommandBuffer(it) },
        )
      },
    )

  private fun buildPrimaryCommandBuffer(
    primaryCommandBuffer: CommandBufferExecutionTree.PrimaryCommandBuffer
  ): CommandExecutionTree.PrimaryCommandBuffer =
    CommandExecutionTree.PrimaryCommandBuffer(
      primaryCommandBuffer.bufferHandle,
      primaryCommandBuffer.batchIndex,
      primaryCommandBuffer.bufferIndex,
      primaryCommandBuffer.vkBeginCommandBuffer,
      primaryCommandBuffer.vkEndCommandBuffer,
      collectPrimaryCommands(primaryCommandBuffer),
    )

  private fun collectPrimaryCommands(
    primaryCommandBuffer: CommandBufferExecutionTree.PrimaryCommandBuffer
  ): List<CommandExecutionTree.PrimaryCommandBuffer.Child> {
    val primaryCommands =
      commandBuffersByVkBeginCommandBuffer[primaryCommandBuffer.vkBeginCommandBuffer]
        ?: throw IllegalArgumentException("Required value was null.")
    // Sorting before grouping keeps each group in ascending executionIndex, since groupBy
    // preserves encounter order; for example, indices 2 and 0 under one execute command become 0
    // then 2.
    val childCommandBuffers =
      primaryCommandBuffer
        .secondaryCommandBuffers
        .sortedBy { it.executionIndex }
        .groupBy { it.vkCmdExecuteCommands }

    val children = mutableListOf<CommandExecutionTree.PrimaryCommandBuffer.Child>()
    primaryCommands.commands
      .asSequence()
      .excludeDelimiters(
        primaryCommandBuffer.vkBeginCommandBuffer,
        primaryCommandBuffer.vkEndCommandBuffer,
      )
      .forEach { command ->
        val commandBuffers = childCommandBuffers[command]
        // Commands without matching secondary buffers stay as plain Command children; otherwise
        // the command itself is not added, only its buffers are.
        if (commandBuffers == null) {
          children += CommandExecutionTree.Command(command)
        } else {
          children +=
            commandBuffers.map { commandBuffer ->
              CommandExecutionTree.SecondaryCommandBuffer(
                commandBuffer.bufferHandle,
                commandBuffer.vkCmdExecuteCommands,
                commandBuffer.executionIndex,
                commandBuffer.vkBeginCommandBuffer,
                commandBuffer.vkEndCommandBuffer,
                collectSecondaryCommands(commandBuffer),
              )
            }
        }
      }

    return children
  }

  private fun collectSecondaryCommands(
    commandBuffer: CommandBufferExecutionTree.SecondaryCommandBuffer
  ): List<CommandExecutionTree.Command> {
    // Secondary buffers are flat: their commands are not checked for further nested buffers.
    return commandBuffersByVkBeginCommandBuffer[commandBuffer.vkBeginCommandBuffer]
      ?.commands
      ?.asSequence()
      ?.excludeDelimiters(
        commandBuffer.vkBeginCommandBuffer,
        commandBuffer.vkEndCommandBuffer,
      )
      ?.map { CommandExecutionTree.Command(it) }
      ?.toList() ?: throw IllegalArgumentException("Required value was null.")
  }
}
