/*
 * Builds a secondary command buffer node. This scope only allows flat commands, with no nested
 * scope. Each command call appends a node. build passes them to createSecondaryCommandBuffer
 * together with the constructor values.
 */
package com.google.sherlock.frame.data.execution.commands

/**
 * Implementation of [CommandExecutionSecondaryCommandBufferScope].
 *
 * Collects commands and builds a
 * [CommandExecutionTree.SecondaryCommandBuffer].
 */
internal class CommandExecutionSecondaryCommandBufferScopeImpl(
  private val bufferHandle: Long,
  private val vkCmdExecuteCommands: Int,
  private val executionIndex: Int,
  private val vkBeginCommandBuffer: Int,
  private val vkEndCommandBuffer: Int,
) : CommandExecutionSecondaryCommandBufferScope {
  /**
   * Kept in call order here.
   */
  private val commands = mutableListOf<CommandExecutionTree.Command>()

  override fun command(apiEvent: Int) {
    commands.add(CommandExecutionTree.createCommand(apiEvent))
  }

  /**
   * The commands come back sorted by apiEvent, so declaring 7 then 5 yields 5, 7.
   */
  fun build(): CommandExecutionTree.SecondaryCommandBuffer =
    CommandExecutionTree.createSecondaryCommandBuffer(
      bufferHandle,
      vkCmdExecuteCommands,
      executionIndex,
      vkBeginCommandBuffer,
      vkEndCommandBuffer,
      commands,
    )
}
