/*
 * Builds one primary command buffer node for the DSL. Each call appends one child to a shared
 * list. Calls that open a nested scope first run their block on a fresh scope and then add the
 * built node. build hands the list to createPrimaryCommandBuffer, which returns it sorted, so
 * callers may declare children in any order.
 */
package com.google.sherlock.frame.data.execution.commands

/**
 * Implementation of [CommandExecutionPrimaryCommandBufferScope].
 *
 * Collects child nodes (commands, render passes, secondary command buffers) and builds a
 * [CommandExecutionTree.PrimaryCommandBuffer].
 */
internal class CommandExecutionPrimaryCommandBufferScopeImpl(
  private val bufferHandle: Long,
  private val batchIndex: Int,
  private val bufferIndex: Int,
  private val vkBeginCommandBuffer: Int,
  private val vkEndCommandBuffer: Int,
) : CommandExecutionPrimaryCommandBufferScope {
  /**
   * Holds commands, render passes and secondary buffers in call order; duplicates are kept and
   * nothing here checks the event ids.
   */
  private val children = mutableListOf<CommandExecutionTree.PrimaryCommandBuffer.Child>()

  override fun command(apiEvent: Int) {
    children.add(CommandExecutionTree.createCommand(apiEvent))
  }

  override fun renderPass(
    vkCmdBeginRenderPass: Int,
    vkCmdEndRenderPass: Int,
    configure: CommandExecutionRenderPassScope.() -> Unit,
  ) {
    val scope = CommandExecutionRenderPassScopeImpl(vkCmdBeginRenderPass, vkCmdEndRenderPass)
    // The nested block must finish before build, so the render pass is added with all its
    // children.
    scope.configure()
    children.add(scope.build())
  }

  override fun secondaryCommandBuffer(
    bufferHandle: Long,
    vkCmdExecuteCommands: Int,
    executionIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
    configure: CommandExecutionSecondaryCommandBufferScope.() -> Unit,
  ) {
    val scope =
      CommandExecutionSecondaryCommandBufferScopeImpl(
        bufferHandle,
        vkCmdExecuteCommands,
        executionIndex,
        vkBeginCommandBuffer,
        vkEndCommandBuffer,
      )
    // Same order as renderPass: fill the secondary buffer first, then add it.
    scope.configure()
    children.add(scope.build())
  }

  /**
   * Children are sorted by event id (apiEvent, vkCmdBeginRenderPass or vkCmdExecuteCommands), then
   * by executionIndex; for example, a command at 12 and secondaries at 10 with indexes 1 and 0
   * come out as (10,0), (10,1), 12.
   */
  fun build(): CommandExecutionTree.PrimaryCommandBuffer =
    CommandExecutionTree.createPrimaryCommandBuffer(
      bufferHandle,
      batchIndex,
      bufferIndex,
      vkBeginCommandBuffer,
      vkEndCommandBuffer,
      children = children,
    )
}
