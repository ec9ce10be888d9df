package com.google.sherlock.frame.data.execution.commandbuffers

/**
 * A structured model of the Vulkan API calls of a frame.
 *
 * This class organizes the raw Vulkan API logs into an intuitive tree structure,
 * making the relationship between different command buffer lifecycle events
 * (begin, end, submit, execute) explicit and clear.
 *
 * Each node in this tree represents either a logical group of calls (like a submit
 * batch) or a specific Vulkan API call (like `vkQueueSubmit`), and stores the
 * id of the Vulkan API call. For example, the [vkQueuePresent] field is an
 * integer representing the id of a specific `vkQueuePresent` Vulkan API call.
 */
data class CommandBufferExecutionTree(
    val vkQueuePresent: Int,
    val submits: List<Submit>,
) {

  /**
   * Represents a single `vkQueueSubmit` call, which contains a batch of command
   * buffer submissions.
   *
   * @param vkQueueSubmit id of the vkQueueSubmit call
   * @param primaryCommandBuffers the list of command buffers submitted in this call.
   */
  data class Submit(
      val vkQueueSubmit: Int,
      val primaryCommandBuffers: List<PrimaryCommandBuffer>
  )

  /**
   * Represents a primary command buffer being submitted.
   *
   * @param bufferHandle handle of the primary command buffer being submitted.
   * @param batchIndex submit batch index in the vkQueueSubmit call.
   * @param bufferIndex index of a specific buffer in the batch of a vkQueueSubmit call.
   * @param vkBeginCommandBuffer id of the vkBeginCommandBuffer call
   * @param vkEndCommandBuffer id of the vkEndCommandBuffer call
   * @param secondaryCommandBuffers secondary command buffers that get called from this primary command buffer.
   */
  data class PrimaryCommandBuffer(
      val bufferHandle: Long,
      val batchIndex: Int,
      val bufferIndex: Int,
      val vkBeginCommandBuffer: Int,
      val vkEndCommandBuffer: Int,
      val secondaryCommandBuffers: List<SecondaryCommandBuffer>,
  )

  /**
   * Represents a secondary command buffer being submitted.
   *
   * @param bufferHandle handle of the secondary command buffer being submitted.
   * @param vkCmdExecuteCommands id of the vkCmdExecuteCommands call
   * @param executionIndex index of a specific secondary buffer in the vkCmdExecuteCommands call.
   * @param vkBeginCommandBuffer id of the vkBeginCommandBuffer call
   * @param vkEndCommandBuffer id of the vkEndCommandBuffer call
   */
  data class SecondaryCommandBuffer(
      val bufferHandle: Long,
      val vkCmdExecuteCommands: Int,
      val executionIndex: Int,
      val vkBeginCommandBuffer: Int,
      val vkEndCommandBuffer: Int,
  )
}
