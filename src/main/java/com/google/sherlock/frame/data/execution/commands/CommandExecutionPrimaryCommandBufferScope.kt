/*
 * Receiver for the block of a primary command buffer: command adds a single node, while renderPass
 * and secondaryCommandBuffer open nested scopes whose blocks fill those nodes.
 */
package com.google.sherlock.frame.data.execution.commands

@CommandExecutionTreeDsl
interface CommandExecutionPrimaryCommandBufferScope {
  fun command(apiEvent: Int)

  fun renderPass(
    vkCmdBeginRenderPass: Int,
    vkCmdEndRenderPass: Int,
    configure: CommandExecutionRenderPassScope.() -> Unit,
  )

  /**
   * Here a secondary buffer can sit directly in the primary buffer, outside any render pass.
   */
  fun secondaryCommandBuffer(
    bufferHandle: Long,
    vkCmdExecuteCommands: Int,
    executionIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
    configure: CommandExecutionSecondaryCommandBufferScope.() -> Unit,
  )
}
