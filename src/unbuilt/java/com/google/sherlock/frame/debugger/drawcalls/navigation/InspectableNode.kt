package com.google.sherlock.frame.debugger.drawcalls.navigation

import com.google.sherlock.frame.data.execution.ExecutionPath

/** Inspectable node bound to a specific execution path. */
internal data class InspectableNode(
  override val id: CommandTreeNode.Id,
  override val executionPath: ExecutionPath,
  override val displayText: String,
  override val children: List<CommandTreeNode>,
  override val marker: CommandTreeNode.Marker?,
) : CommandTreeNode.Inspectable
