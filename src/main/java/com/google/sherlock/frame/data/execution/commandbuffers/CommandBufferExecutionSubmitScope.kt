/*
 * The submit level of the command-buffer tree DSL: primaryCommandBuffer names a buffer, then its
 * configure lambda lists that buffer's secondaries through the primary-buffer scope.
 */
package com.google.sherlock.frame.data.execution.commandbuffers

/** Scope of one vkQueueSubmit: declares the primary command buffers it submits. */
@CommandBufferExecutionTreeDsl
interface CommandBufferExecutionSubmitScope {
  fun primaryCommandBuffer(
    bufferHandle: Long,
    batchIndex: Int,
    bufferIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
    configure: CommandBufferExecutionPrimaryCommandBufferScope.() -> Unit,
  )
}
