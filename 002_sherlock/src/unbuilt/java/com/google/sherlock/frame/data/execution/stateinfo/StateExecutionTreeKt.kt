@file:JvmName("StateExecutionTreeKt")

package com.google.sherlock.frame.data.execution.stateinfo

import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree.Command
import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree.PrimaryCommandBuffer.Child
import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree.RenderPass
import com.google.sherlock.frame.data.execution.stateinfo.StateExecutionTree.SecondaryCommandBuffer

/**
 * Identifying API event of a child: secondary buffers use their execute call, render passes their
 * begin call.
 */
private val Child.eventId: Int
  get() = when (this) {
    is Command -> apiEvent
    is SecondaryCommandBuffer -> vkCmdExecuteCommands
    is RenderPass -> vkCmdBeginRenderPass
  }

/**
 * Secondary buffers run by one execute call share an event id; this index orders them, others use
 * 0.
 */
private val Child.executionOrder: Int
  get() = when (this) {
    is Command -> 0
    is SecondaryCommandBuffer -> executionIndex
    is RenderPass -> 0
  }

private val RenderPass.Child.eventId: Int
  get() = when (this) {
    is Command -> apiEvent
    is SecondaryCommandBuffer -> vkCmdExecuteCommands
  }

private val RenderPass.Child.executionOrder: Int
  get() = when (this) {
    is Command -> 0
    is SecondaryCommandBuffer -> executionIndex
  }
