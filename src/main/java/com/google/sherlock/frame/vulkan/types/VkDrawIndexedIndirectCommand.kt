package com.google.sherlock.frame.vulkan.types

/**
 * Indirect draw parameters
 *
 * Data layout consumed by `vkCmdDrawIndexedIndirect`
 */
data class VkDrawIndexedIndirectCommand(
  val indexCount: Int,
  val instanceCount: Int,
  val firstIndex: Int,
  val vertexOffset: Int,
  val firstInstance: Int
)
