/*
 * The submit level of the command tree DSL: primaryCommandBuffer names a buffer by handle and
 * batch position, then fills it through a nested block.
 */
package com.google.sherlock.frame.data.execution.commands

/** Scope of one vkQueueSubmit: declares the primary command buffers it submits. */
@CommandExecutionTreeDsl
interface CommandExecutionSubmitScope {
  fun primaryCommandBuffer(
    bufferHandle: Long,
    batchIndex: Int,
    bufferIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
    configure: CommandExecutionPrimaryCommandBufferScope.() -> Unit,
  )
}
