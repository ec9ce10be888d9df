package com.google.sherlock.frame.debugger.drawcalls.navigation

import com.google.sherlock.frame.data.execution.ExecutionPath

/**
 * Entry point of the tree builder. The node returned here is the root, and its children lambda
 * runs in a CommandTreeScope.
 */
@CommandTreeDsl
internal sealed interface CommandTreeRootScope {
  /** Build a basic node with optional children. */
  fun basic(
    displayText: String,
    marker: CommandTreeNode.Marker? = null,
    children: CommandTreeScope.() -> Unit = {},
  ): CommandTreeNode.Basic

  /** Build an inspectable node bound to an execution path, with optional children. */
  fun inspectable(
    executionPath: ExecutionPath,
    displayText: String,
    marker: CommandTreeNode.Marker? = null,
    children: CommandTreeScope.() -> Unit = {},
  ): CommandTreeNode.Inspectable
}
