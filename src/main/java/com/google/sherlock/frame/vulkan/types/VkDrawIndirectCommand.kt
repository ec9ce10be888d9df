package com.google.sherlock.frame.vulkan.types

/**
 * Indirect draw parameters
 *
 * Data layout consumed by `vkCmdDrawIndirect`
 */
data class VkDrawIndirectCommand(
  val vertexCount: Int,
  val instanceCount: Int,
  val firstVertex: Int,
  val firstInstance: Int
)
