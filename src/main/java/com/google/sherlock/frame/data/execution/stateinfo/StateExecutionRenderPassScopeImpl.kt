/*
 * Gathers one render pass's children from DSL calls and builds a RenderPass from them. Each call
 * runs its block on a nested scope and appends the built child in call order. build then hands a
 * copy of the children to createRenderPass, which reorders them by event id.
 */
package com.google.sherlock.frame.data.execution.stateinfo

internal class StateExecutionRenderPassScopeImpl(
  private val vkCmdBeginRenderPass: Int,
  private val vkCmdEndRenderPass: Int,
) : StateExecutionRenderPassScope {

  private val children = mutableListOf<StateExecutionTree.RenderPass.Child>()

  override fun command(
    apiEvent: Int,
    configure: (StateExecutionCommandScope.() -> Unit)?,
  ) {
    val scope = StateExecutionCommandScopeImpl(apiEvent)
    // A null block skips configuration, so the command is built from its api event alone.
    configure?.invoke(scope)
    children.add(scope.build())
  }

  override fun secondaryCommandBuffer(
    bufferHandle: Long,
    vkCmdExecuteCommands: Int,
    executionIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
    configure: StateExecutionSecondaryCommandBufferScope.() -> Unit,
  ) {
    val scope =
      StateExecutionSecondaryCommandBufferScopeImpl(
        bufferHandle,
        vkCmdExecuteCommands,
        executionIndex,
        vkBeginCommandBuffer,
        vkEndCommandBuffer,
      )
    scope.configure()
    children.add(scope.build())
  }

  /**
   * Example: command(12) followed by a secondary buffer with vkCmdExecuteCommands 10 comes out
   * buffer first. toList keeps later calls out of a pass that is already built.
   */
  fun build(): StateExecutionTree.RenderPass =
    StateExecutionTree.createRenderPass(
      vkCmdBeginRenderPass,
      vkCmdEndRenderPass,
      children.toList(),
    )
}
