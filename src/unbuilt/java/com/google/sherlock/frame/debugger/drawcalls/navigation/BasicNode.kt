package com.google.sherlock.frame.debugger.drawcalls.navigation

/** Basic [CommandTreeNode] that can only be used internally to the tree building. */
internal data class BasicNode
/**
 * The private constructor means only code inside this class can create instances.
 */
private constructor(
  override val id: CommandTreeNode.Id,
  override val displayText: String,
  override val children: List<CommandTreeNode>,
  override val marker: CommandTreeNode.Marker?,
) : CommandTreeNode.Basic
