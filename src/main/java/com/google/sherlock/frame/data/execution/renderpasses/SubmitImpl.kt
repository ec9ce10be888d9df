/*
 * Immutable submit record: a vkQueueSubmit value and its primary command buffers.
 */
package com.google.sherlock.frame.data.execution.renderpasses

internal data class SubmitImpl(
  override val vkQueueSubmit: Int,
  override val primaryCommandBuffers: List<RenderPassExecutionTree.PrimaryCommandBuffer>,
) : RenderPassExecutionTree.Submit
