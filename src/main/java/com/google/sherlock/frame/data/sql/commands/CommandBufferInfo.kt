package com.google.sherlock.frame.data.sql.commands

/**
 * A recorded command buffer instance with its begin and end events and its Vulkan handle.
 */
internal data class CommandBufferInfo(
  val instanceId: Int,
  val vkBeginCommandBuffer: Int,
  val vkEndCommandBuffer: Int,
  val commandBufferHandle: Long,
)
