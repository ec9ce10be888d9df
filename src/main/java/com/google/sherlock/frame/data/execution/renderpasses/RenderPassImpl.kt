/*
 * Immutable render pass record holding begin/end render-pass values and its secondary command
 * buffers.
 */
package com.google.sherlock.frame.data.execution.renderpasses

internal data class RenderPassImpl(
  override val vkCmdBeginRenderPass: Int,
  override val vkCmdEndRenderPass: Int,
  override val secondaryCommandBuffers: List<RenderPassExecutionTree.SecondaryCommandBuffer>,
) : RenderPassExecutionTree.RenderPass
