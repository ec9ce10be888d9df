/*
 * Collects the primary command buffers of one queue submit through a builder scope, then turns
 * them into a submit tree. Each primaryCommandBuffer call builds a nested scope and appends its
 * result to a shared list. build must come after all those calls, because it reads that list as it
 * stands.
 */
package com.google.sherlock.frame.data.execution.commandbuffers

private class CommandBufferExecutionSubmitScopeImpl(private val vkQueueSubmit: Int) :
  CommandBufferExecutionSubmitScope {

  /**
   * Filled in call order by primaryCommandBuffer and read only by build.
   */
  private val primaryCommandBuffers = mutableListOf<CommandBufferExecutionTree.PrimaryCommandBuffer>()

  override fun primaryCommandBuffer(
    bufferHandle: Long,
    batchIndex: Int,
    bufferIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
    configure: CommandBufferExecutionPrimaryCommandBufferScope.() -> Unit,
  ) {
    val primaryScope =
      CommandBufferExecutionPrimaryCommandBufferScopeImpl(
        bufferHandle,
        batchIndex,
        bufferIndex,
        vkBeginCommandBuffer,
        vkEndCommandBuffer,
      )
    // The block runs before build so that anything it adds to the nested scope ends up in the
    // appended buffer.
    primaryScope.configure()
    primaryCommandBuffers += primaryScope.build()
  }

  fun build(): CommandBufferExecutionTree.Submit {
    // Order by submit time
    val primaryCommandBuffersSorted = primaryCommandBuffers.sortBySubmission()
    return CommandBufferExecutionTree.Submit(vkQueueSubmit, primaryCommandBuffersSorted)
  }
}
