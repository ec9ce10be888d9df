/*
 * Immutable secondary command buffer record: handle, vkCmdExecuteCommands value, execution index,
 * and begin/end command-buffer values.
 */
package com.google.sherlock.frame.data.execution.renderpasses

internal data class SecondaryCommandBufferImpl(
  override val bufferHandle: Long,
  override val vkCmdExecuteCommands: Int,
  override val executionIndex: Int,
  override val vkBeginCommandBuffer: Int,
  override val vkEndCommandBuffer: Int,
) : RenderPassExecutionTree.SecondaryCommandBuffer
