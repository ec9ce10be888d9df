/*
 * Maps the commands and debug labels inside a secondary command buffer to their begin and end API
 * event indices and builds labels at that level, without overriding executionOrder.
 */
package com.google.sherlock.frame.data.execution

import com.google.sherlock.frame.data.execution.ExecutionTree.Command
import com.google.sherlock.frame.data.execution.ExecutionTree.SecondaryCommandBuffer
import com.google.sherlock.frame.data.execution.ExecutionTree.SecondaryCommandBuffer.Child
import com.google.sherlock.frame.data.execution.ExecutionTree.SecondaryCommandBuffer.DebugLabel

/**
 *
 * A [ChildAdapter] which maps start/end events of a
 * [ExecutionTree.SecondaryCommandBuffer.Child] and creates its debug labels.
 */
internal object SecondaryChildAdapter :
  ChildAdapter<ExecutionTree.SecondaryCommandBuffer.Child> {
  override fun startEvent( child: Child): Int = when (child) {
    is Command -> child.apiEvent
    is DebugLabel -> child.begin
  }
  /**
   * A command's end equals its start, so only a label covers more than one event.
   */
  override fun endEvent( child: Child): Int = when (child) {
    is Command -> child.apiEvent
    is DebugLabel -> child.end
  }
  override fun createLabel(begin: Int, end: Int, children: List<Child>): Child =
      SecondaryCommandBuffer.DebugLabel(begin, end, children)
}
