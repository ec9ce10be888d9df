/*
 * Gives the same event mapping and ordering as the primary adapter, but for the children of a
 * render pass, which has no render pass child, and builds render-pass-level labels.
 */
package com.google.sherlock.frame.data.execution

import com.google.sherlock.frame.data.execution.ExecutionTree.Command
import com.google.sherlock.frame.data.execution.ExecutionTree.RenderPass
import com.google.sherlock.frame.data.execution.ExecutionTree.RenderPass.Child
import com.google.sherlock.frame.data.execution.ExecutionTree.RenderPass.DebugLabel
import com.google.sherlock.frame.data.execution.ExecutionTree.SecondaryCommandBuffer

/**
 *
 * A [ChildAdapter] which maps start/end events and the execution order of a
 * [ExecutionTree.RenderPass.Child] and creates its debug labels.
 */
internal object RenderPassChildAdapter :
  ChildAdapter<ExecutionTree.RenderPass.Child> {
  override fun startEvent( child: Child): Int = when (child) {
    is SecondaryCommandBuffer -> child.vkCmdExecuteCommands
    is Command -> child.apiEvent
    is DebugLabel -> child.begin
  }
  override fun endEvent( child: Child): Int = when (child) {
    is SecondaryCommandBuffer -> child.vkCmdExecuteCommands
    is Command -> child.apiEvent
    is DebugLabel -> child.end
  }
  /**
   * Only secondary buffers report an order taken from executionIndex; commands and labels always
   * give 0.
   */
  override fun executionOrder( child: Child): Int = when (child) {
    is SecondaryCommandBuffer -> child.executionIndex
    is Command -> 0
    is DebugLabel -> 0
  }

  /**
   * createLabel(10, 20, kids) returns a label whose startEvent is 10 and endEvent is 20, typed as
   * Child so it can sit among its sibling children.
   */
  override fun createLabel(begin: Int, end: Int, children: List<Child>): Child =
      RenderPass.DebugLabel(begin, end, children)
}
