/*
 * Immutable value for one submit node, holding its primary command buffers in list order.
 */
package com.google.sherlock.frame.data.execution.commandbuffers

internal data class SubmitImpl(
  override val vkQueueSubmit: Int,
  override val primaryCommandBuffers: List<CommandBufferExecutionTree.PrimaryCommandBuffer>,
) : CommandBufferExecutionTree.Submit
