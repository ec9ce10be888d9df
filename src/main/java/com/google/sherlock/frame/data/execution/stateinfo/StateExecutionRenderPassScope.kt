package com.google.sherlock.frame.data.execution.stateinfo

/** A builder for constructing a [StateExecutionTree.RenderPass]. */
@StateExecutionTreeDsl
interface StateExecutionRenderPassScope {

  /** Adds a command to the render pass. */
  fun command(apiEvent: Int, configure: (StateExecutionCommandScope.() -> Unit)? = null)

  /** Adds a secondary command buffer to the render pass. */
  fun secondaryCommandBuffer(
    bufferHandle: Long,
    vkCmdExecuteCommands: Int,
    executionIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
    configure: StateExecutionSecondaryCommandBufferScope.() -> Unit,
  )
}
