package com.google.sherlock.frame.debugger.drawcalls.navigation

import com.google.sherlock.frame.data.execution.ExecutionPath

/**
 * Scope for a children lambda. Each call adds one child, and the order of the calls sets the child
 * ids.
 */
@CommandTreeDsl
internal sealed interface CommandTreeScope {
  /** Add a basic child node. */
  fun basic(
    displayText: String,
    marker: CommandTreeNode.Marker? = null,
    children: CommandTreeScope.() -> Unit = {},
  ): CommandTreeNode.Basic

  /** Add an inspectable child node bound to the given execution path. */
  fun inspectable(
    executionPath: ExecutionPath,
    displayText: String,
    marker: CommandTreeNode.Marker? = null,
    children: CommandTreeScope.() -> Unit = {},
  ): CommandTreeNode.Inspectable
}
