package com.google.sherlock.frame.data.execution.commandbuffers

/**
 * Equal only when all five fields match.
 */
internal data class SecondaryCommandBufferImpl(
  override val bufferHandle: Long,
  override val vkCmdExecuteCommands: Int,
  override val executionIndex: Int,
  override val vkBeginCommandBuffer: Int,
  override val vkEndCommandBuffer: Int,
) : CommandBufferExecutionTree.SecondaryCommandBuffer
