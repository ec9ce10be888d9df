/*
 * Receiver for a render pass block; it offers commands and secondary command buffers but, unlike
 * the primary scope, no nested render pass.
 */
package com.google.sherlock.frame.data.execution.commands

@CommandExecutionTreeDsl
interface CommandExecutionRenderPassScope {
  fun command(apiEvent: Int)

  fun secondaryCommandBuffer(
    bufferHandle: Long,
    vkCmdExecuteCommands: Int,
    executionIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
    configure: CommandExecutionSecondaryCommandBufferScope.() -> Unit,
  )
}
