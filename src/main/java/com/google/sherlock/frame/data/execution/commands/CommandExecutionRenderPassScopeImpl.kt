/*
 * Builds one render pass node. command adds a node directly. secondaryCommandBuffer runs its block
 * on a fresh scope and adds the result. build passes the list to createRenderPass, which returns
 * it sorted by event id, so declaration order is free.
 */
package com.google.sherlock.frame.data.execution.commands

/**
 * Implementation of [CommandExecutionRenderPassScope].
 *
 * Collects child nodes (commands and secondary command buffers) and builds a
 * [CommandExecutionTree.RenderPass].
 */
internal class CommandExecutionRenderPassScopeImpl(
  private val vkCmdBeginRenderPass: Int,
  private val vkCmdEndRenderPass: Int,
) : CommandExecutionRenderPassScope {
  /**
   * Commands and secondary buffers in the order they are declared; sorting waits until build.
   */
  private val children = mutableListOf<CommandExecutionTree.RenderPass.Child>()

  override fun command(apiEvent: Int) {
    children.add(CommandExecutionTree.createCommand(apiEvent))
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
    // The block has to complete first, so the secondary buffer is added with all its commands.
    scope.configure()
    children.add(scope.build())
  }

  /**
   * For example, a command at 9 and a secondary executed at 9 with executionIndex 2 sort as
   * command then secondary, because commands tie-break with 0.
   */
  fun build(): CommandExecutionTree.RenderPass =
    CommandExecutionTree.createRenderPass(vkCmdBeginRenderPass, vkCmdEndRenderPass, children)
}
