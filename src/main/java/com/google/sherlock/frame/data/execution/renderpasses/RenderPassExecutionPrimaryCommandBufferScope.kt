/*
 * Declares what may be added inside a primary command buffer: render passes, configured through a
 * nested scope block, and secondary command buffers given by handle and event numbers.
 */
package com.google.sherlock.frame.data.execution.renderpasses

@RenderPassExecutionTreeDsl
interface RenderPassExecutionPrimaryCommandBufferScope {
  fun renderPass(
    vkCmdBeginRenderPass: Int,
    vkCmdEndRenderPass: Int,
    configure: RenderPassExecutionRenderPassScope.() -> Unit,
  )

  fun secondaryCommandBuffer(
    bufferHandle: Long,
    vkCmdExecuteCommands: Int,
    executionIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
  )
}
