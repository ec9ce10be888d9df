package com.google.sherlock.frame.data.execution.commands

import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree.Command
import com.google.sherlock.frame.data.execution.commands.CommandExecutionTree.SecondaryCommandBuffer

/** Implementation of [CommandExecutionTree.SecondaryCommandBuffer]. */
internal data class SecondaryCommandBufferImpl(
  override val bufferHandle: Long,
  override val vkCmdExecuteCommands: Int,
  override val executionIndex: Int,
  override val vkBeginCommandBuffer: Int,
  override val vkEndCommandBuffer: Int,
  override val commands: List<Command>
) : SecondaryCommandBuffer
