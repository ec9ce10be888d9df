/*
 * Builds command trees: the root block runs on one shared root scope object, while each
 * buildChildren call configures a fresh scope for the parent id and returns its built nodes.
 */
@file:JvmName("CommandTreeNodeKt")

package com.google.sherlock.frame.debugger.drawcalls.navigation

/** Builds a command tree from the given [root] scope. */
internal fun <T : CommandTreeNode> buildCommandTree(
  root: CommandTreeRootScope.() -> T
): T {
  return CommandTreeRootScopeImpl.root()
}

internal fun buildChildren(
  parentId: CommandTreeNode.Id,
  configure: CommandTreeScope.() -> Unit
): List<CommandTreeNode> {
  val scope = CommandTreeScopeImpl(parentId)
  scope.configure()
  return scope.build()
}
