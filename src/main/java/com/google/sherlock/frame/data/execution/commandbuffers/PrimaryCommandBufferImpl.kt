/*
 * Immutable value for one primary command buffer node of the execution tree, holding its secondary
 * buffers.
 */
package com.google.sherlock.frame.data.execution.commandbuffers

/**
 * Equality compares all six fields, including the secondary buffer list.
 */
internal data class PrimaryCommandBufferImpl(
  override val bufferHandle: Long,
  override val batchIndex: Int,
  override val bufferIndex: Int,
  override val vkBeginCommandBuffer: Int,
  override val vkEndCommandBuffer: Int,
  override val secondaryCommandBuffers: List<CommandBufferExecutionTree.SecondaryCommandBuffer>,
) : CommandBufferExecutionTree.PrimaryCommandBuffer
