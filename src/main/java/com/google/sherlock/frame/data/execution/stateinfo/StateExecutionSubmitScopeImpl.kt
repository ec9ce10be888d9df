/*
 * Gathers the primary command buffers of one queue submit and builds a Submit. Each
 * primaryCommandBuffer call runs its block on a fresh primary scope, builds it at once and appends
 * it in call order.
 */
package com.google.sherlock.frame.data.execution.stateinfo

internal class StateExecutionSubmitScopeImpl(private val vkQueueSubmit: Int) :
  StateExecutionSubmitScope {

  private val primaryCommandBuffers = mutableListOf<StateExecutionTree.PrimaryCommandBuffer>()

  override fun primaryCommandBuffer(
    bufferHandle: Long,
    batchIndex: Int,
    bufferIndex: Int,
    vkBeginCommandBuffer: Int,
    vkEndCommandBuffer: Int,
    configure: StateExecutionPrimaryCommandBufferScope.() -> Unit,
  ) {
    val scope =
      StateExecutionPrimaryCommandBufferScopeImpl(
        bufferHandle,
        batchIndex,
        bufferIndex,
        vkBeginCommandBuffer,
        vkEndCommandBuffer,
      )
    scope.configure()
    primaryCommandBuffers.add(scope.build())
  }

  /**
   * createSubmit sorts the copy by batch index and then buffer index. Buffers added as (1, 0) then
   * (0, 0) come out as (0, 0), (1, 0).
   */
  fun build(): StateExecutionTree.Submit =
    StateExecutionTree.createSubmit(vkQueueSubmit, primaryCommandBuffers.toList())
}
