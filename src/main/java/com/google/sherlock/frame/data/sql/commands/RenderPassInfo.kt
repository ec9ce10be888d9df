package com.google.sherlock.frame.data.sql.commands

/**
 * A recorded render pass instance, given by its begin and end events.
 */
internal data class RenderPassInfo(
  val vkCmdBeginRenderPass: Int,
  val vkCmdEndRenderPass: Int,
)
