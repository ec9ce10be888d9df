package com.google.sherlock.frame.data.execution.renderpasses

/**
 * A render pass recorded in the command buffer begun by [vkBeginCommandBuffer], spanning the api
 * events [vkCmdBeginRenderPass] to [vkCmdEndRenderPass].
 */
data class RenderPass(
  val vkBeginCommandBuffer: Int,
  val vkCmdBeginRenderPass: Int,
  val vkCmdEndRenderPass: Int,
)
