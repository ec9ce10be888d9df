/*
 * Declares what may be added inside a render pass: only secondary command buffers, given by handle
 * and event numbers.
 */
package com.google.sherlock.frame.data.execution.renderpasses

@RenderPassExecutionTreeDsl
interface RenderPassExecutionRenderPassScope {
  fun secondaryCommandBuffer(
    bufferHandle: Long,
    vkCmdExecuteCommands: Int,
    executionIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
  )
}
