/*
 * Collects one primary command buffer's children for the render-pass execution tree. renderPass
 * and secondaryCommandBuffer append to the shared children list, and build then creates the
 * PrimaryCommandBuffer from the constructor values plus a copy of that list. Anything appended
 * after build is not in the returned buffer.
 */
package com.google.sherlock.frame.data.execution.renderpasses

internal class RenderPassExecutionPrimaryCommandBufferScopeImpl(
  private val bufferHandle: Long,
  private val batchIndex: Int,
  private val bufferIndex: Int,
  private val vkBeginCommandBuffer: Int,
  private val vkEndCommandBuffer: Int,
) : RenderPassExecutionPrimaryCommandBufferScope {
  /**
   * Render passes and secondary buffers share one list, so their interleaving follows call order.
   */
  private val children = mutableListOf<RenderPassExecutionTree.PrimaryCommandBuffer.Child>()

  override fun renderPass(
    vkCmdBeginRenderPass: Int,
    vkCmdEndRenderPass: Int,
    configure: RenderPassExecutionRenderPassScope.() -> Unit,
  ) {
    // A fresh scope per call keeps each pass's contents apart from this buffer's own direct
    // children.
    val scope = RenderPassExecutionRenderPassScopeImpl(
      vkCmdBeginRenderPass = vkCmdBeginRenderPass,
      vkCmdEndRenderPass = vkCmdEndRenderPass,
    )
    // The pass is built only after configure returns, so it holds every secondary buffer added
    // inside the block.
    scope.configure()
    children += scope.build()
  }

  /**
   * Unlike renderPass, this takes no configure block: the secondary buffer is created at once as a
   * direct child of this primary buffer.
   */
  override fun secondaryCommandBuffer(
    bufferHandle: Long,
    vkCmdExecuteCommands: Int,
    executionIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
  ) {
    children += RenderPassExecutionTree.createSecondaryCommandBuffer(
      bufferHandle = bufferHandle,
      vkCmdExecuteCommands = vkCmdExecuteCommands,
      executionIndex = executionIndex,
      vkBeginCommandBuffer = vkBeginCommandBuffer,
      vkEndCommandBuffer = vkEndCommandBuffer,
    )
  }

  /**
   * toList copies the children, so a later scope call cannot change an already built buffer.
   */
  fun build(): RenderPassExecutionTree.PrimaryCommandBuffer = RenderPassExecutionTree.createPrimaryCommandBuffer(
    bufferHandle = bufferHandle,
    batchIndex = batchIndex,
    bufferIndex = bufferIndex,
    vkBeginCommandBuffer = vkBeginCommandBuffer,
    vkEndCommandBuffer = vkEndCommandBuffer,
    children = children.toList(),
  )
}
