/*
 * Holds one primary command buffer of a render-pass execution tree as a data class: its handle,
 * indices, begin and end events, and ordered children.
 */
package com.google.sherlock.frame.data.execution.renderpasses

internal data class PrimaryCommandBufferImpl(
  override val bufferHandle: Long,
  override val batchIndex: Int,
  override val bufferIndex: Int,
  override val vkBeginCommandBuffer: Int,
  override val vkEndCommandBuffer: Int,
  override val children: List<RenderPassExecutionTree.PrimaryCommandBuffer.Child>,
) : RenderPassExecutionTree.PrimaryCommandBuffer
