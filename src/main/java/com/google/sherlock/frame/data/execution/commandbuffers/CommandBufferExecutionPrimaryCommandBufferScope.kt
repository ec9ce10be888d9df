/*
 * Gives a primary command buffer's block its only call; secondaryCommandBuffer takes no block, so
 * secondary buffers are leaves of this tree.
 */
package com.google.sherlock.frame.data.execution.commandbuffers

/** Scope of one primary command buffer: declares the secondary command buffers it executes. */
@CommandBufferExecutionTreeDsl
interface CommandBufferExecutionPrimaryCommandBufferScope {
  fun secondaryCommandBuffer(
    bufferHandle: Long,
    vkCmdExecuteCommands: Int,
    executionIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
  )
}
