package com.google.sherlock.frame.data.execution.stateinfo

/** Scope of one vkQueueSubmit: declares the primary command buffers it submits. */
@StateExecutionTreeDsl
interface StateExecutionSubmitScope {
  /**
   * Adds a primary command buffer to the submit.
   *
   * @param bufferHandle The handle of the primary command buffer.
   * @param batchIndex The batch index of the submission.
   * @param bufferIndex The buffer index of the command buffer in the batch.
   * @param vkBeginCommandBuffer The API event ID for vkBeginCommandBuffer.
   * @param vkEndCommandBuffer The API event ID for vkEndCommandBuffer.
   * @param configure Lambda to configure the children of the command buffer.
   */
  fun primaryCommandBuffer(
    bufferHandle: Long,
    batchIndex: Int,
    bufferIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
    configure: StateExecutionPrimaryCommandBufferScope.() -> Unit,
  )
}
