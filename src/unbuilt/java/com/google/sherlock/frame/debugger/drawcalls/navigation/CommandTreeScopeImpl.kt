/*
 * Collects the sibling nodes added in one children block under a parent id. Each call derives the
 * next child id from the sibling count, builds the node with its children under that id, and
 * appends it. build returns the siblings in call order.
 */
package com.google.sherlock.frame.debugger.drawcalls.navigation

import com.google.sherlock.frame.data.execution.ExecutionPath

internal class CommandTreeScopeImpl(private val parentId: CommandTreeNode.Id) : CommandTreeScope {
  private val nodes = mutableListOf<CommandTreeNode>()

  override fun basic(
    displayText: String,
    marker: CommandTreeNode.Marker?,
    children: CommandTreeScope.() -> Unit,
  ): CommandTreeNode.Basic {
    // The index equals the number of siblings added so far, so the third call under parent p gets
    // p.child(2), which matches its list position.
    val nodeId = parentId.child(nodes.size)
    val node =
      BasicNode(
        id = nodeId,
        displayText = displayText,
        children = buildChildren(nodeId, children),
        marker = marker,
      )
    nodes.add(node)
    return node
  }

  override fun inspectable(
    executionPath: ExecutionPath,
    displayText: String,
    marker: CommandTreeNode.Marker?,
    children: CommandTreeScope.() -> Unit,
  ): CommandTreeNode.Inspectable {
    val nodeId = parentId.child(nodes.size)
    val node =
      InspectableNode(
        id = nodeId,
        executionPath = executionPath,
        displayText = displayText,
        children = buildChildren(nodeId, children),
        marker = marker,
      )
    nodes.add(node)
    return node
  }

  /**
   * toList returns a copy, so nodes added after this call do not change it.
   */
  fun build(): List<CommandTreeNode> = nodes.toList()
}
