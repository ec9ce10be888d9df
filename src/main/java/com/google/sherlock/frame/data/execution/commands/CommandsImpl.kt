package com.google.sherlock.frame.data.execution.commands

import com.google.sherlock.frame.data.execution.commands.CommandExecutionTreeBuilder.Commands

/** Implementation of [CommandExecutionTreeBuilder.Commands]. */
internal data class CommandsImpl(
  override val vkBeginCommandBuffer: Int,
  override val commands: List<Int>
) : Commands
