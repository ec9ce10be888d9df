package com.google.sherlock.frame.data.execution.commands

/** The default implementation of [CommandExecutionTree]. */
internal data class CommandExecutionTreeImpl(
  override val vkQueuePresent: Int,
  override val submits: List<CommandExecutionTree.Submit>,
) : CommandExecutionTree
