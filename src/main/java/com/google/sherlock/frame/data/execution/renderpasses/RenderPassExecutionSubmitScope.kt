/*
 * The submit level of the render-pass tree DSL: each primary buffer is named by handle, batch and
 * buffer index, and its block configures its contents.
 */
package com.google.sherlock.frame.data.execution.renderpasses

/** Scope of one vkQueueSubmit: declares the primary command buffers it submits. */
@RenderPassExecutionTreeDsl
interface RenderPassExecutionSubmitScope {
  fun primaryCommandBuffer(
    bufferHandle: Long,
    batchIndex: Int,
    bufferIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
    configure: RenderPassExecutionPrimaryCommandBufferScope.() -> Unit,
  )
}
