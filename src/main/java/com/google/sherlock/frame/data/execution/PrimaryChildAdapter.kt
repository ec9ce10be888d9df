/*
 * Tells where each child of a primary command buffer begins and ends in the API event stream, how
 * such children are ordered, and how primary-level debug labels are built.
 */
package com.google.sherlock.frame.data.execution

import com.google.sherlock.frame.data.execution.ExecutionTree.Command
import com.google.sherlock.frame.data.execution.ExecutionTree.PrimaryCommandBuffer
import com.google.sherlock.frame.data.execution.ExecutionTree.PrimaryCommandBuffer.Child
import com.google.sherlock.frame.data.execution.ExecutionTree.PrimaryCommandBuffer.DebugLabel
import com.google.sherlock.frame.data.execution.ExecutionTree.RenderPass
import com.google.sherlock.frame.data.execution.ExecutionTree.SecondaryCommandBuffer

/**
 *
 * A [ChildAdapter] which maps start/end events and the execution order of a
 * [ExecutionTree.PrimaryCommandBuffer.Child] and creates its debug labels.
 */
internal object PrimaryChildAdapter :
  ChildAdapter<ExecutionTree.PrimaryCommandBuffer.Child> {
  /**
   * The when has no else branch, so adding a Child subtype fails to compile until it gets a branch
   * here.
   */
  override fun startEvent( child: Child): Int = when (child) {
    is RenderPass -> child.vkCmdBeginRenderPass
    is SecondaryCommandBuffer -> child.vkCmdExecuteCommands
    is Command -> child.apiEvent
    is DebugLabel -> child.begin
  }
  /**
   * Secondary buffers and commands end on their start event, so only render passes and labels span
   * a range.
   */
  override fun endEvent( child: Child): Int = when (child) {
    is RenderPass -> child.vkCmdEndRenderPass
    is SecondaryCommandBuffer -> child.vkCmdExecuteCommands
    is Command -> child.apiEvent
    is DebugLabel -> child.end
  }
  /**
   * Secondary buffers run by one vkCmdExecuteCommands share their events, so executionIndex alone
   * separates them.
   */
  override fun executionOrder( child: Child): Int = when (child) {
    is RenderPass -> 0
    is SecondaryCommandBuffer -> child.executionIndex
    is Command -> 0
    is DebugLabel -> 0
  }

  override fun createLabel(begin: Int, end: Int, children: List<Child>): Child =
      PrimaryCommandBuffer.DebugLabel(begin, end, children)
}
