/*
 * Builds one submit node. Each primaryCommandBuffer call runs its block on a new scope and stores
 * the built buffer. build hands the buffers to createSubmit, which sorts them.
 */
package com.google.sherlock.frame.data.execution.commands

/**
 * Implementation of [CommandExecutionSubmitScope].
 *
 * Collects primary command buffers and builds a [CommandExecutionTree.Submit].
 */
internal class CommandExecutionSubmitScopeImpl(private val vkQueueSubmit: Int) :
  CommandExecutionSubmitScope {
  /**
   * Filled in call order; duplicates of batch and buffer index are kept.
   */
  private val primaryCommandBuffers = mutableListOf<CommandExecutionTree.PrimaryCommandBuffer>()

  override fun primaryCommandBuffer(
    bufferHandle: Long,
    batchIndex: Int,
    bufferIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
    configure: CommandExecutionPrimaryCommandBufferScope.() -> Unit,
  ) {
    val scope =
      CommandExecutionPrimaryCommandBufferScopeImpl(
        bufferHandle,
        batchIndex,
        bufferIndex,
        vkBeginCommandBuffer,
        vkEndCommandBuffer,
      )
    // Running the block before build ensures every child of the buffer is collected.
    scope.configure()
    primaryCommandBuffers.add(scope.build())
  }

  /**
   * Sorted by batchIndex, then bufferIndex: (1,0), (0,2), (0,1) become (0,1), (0,2), (1,0).
   */
  fun build(): CommandExecutionTree.Submit =
    CommandExecutionTree.createSubmit(vkQueueSubmit, primaryCommandBuffers)
}
