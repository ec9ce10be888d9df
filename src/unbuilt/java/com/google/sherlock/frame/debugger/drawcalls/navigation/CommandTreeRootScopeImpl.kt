/*
 * Builds the single top node of a command tree, basic or inspectable, always with the fixed root
 * id, and passes that root id to buildChildren as the parent of its children.
 */
package com.google.sherlock.frame.debugger.drawcalls.navigation

import com.google.sherlock.frame.data.execution.ExecutionPath

/**
 * Holds no state, so two calls give two separate nodes that share the root id.
 */
internal object CommandTreeRootScopeImpl : CommandTreeRootScope {
  override fun basic(
    displayText: String,
    marker: CommandTreeNode.Marker?,
    children: CommandTreeScope.() -> Unit,
  ): CommandTreeNode.Basic {
    return BasicNode(
      id = CommandTreeNode.Id.ROOT,
      displayText = displayText,
      children = buildChildren(CommandTreeNode.Id.ROOT, children),
      marker = marker,
    )
  }

  override fun inspectable(
    executionPath: ExecutionPath,
    displayText: String,
    marker: CommandTreeNode.Marker?,
    children: CommandTreeScope.() -> Unit,
  ): CommandTreeNode.Inspectable {
    return InspectableNode(
      id = CommandTreeNode.Id.ROOT,
      executionPath = executionPath,
      displayText = displayText,
      children = buildChildren(CommandTreeNode.Id.ROOT, children),
      marker = marker,
    )
  }
}
