/*
 * Value holder pairing a submit event with its primary command buffers.
 */
package com.google.sherlock.frame.data.execution.stateinfo

internal data class SubmitImpl(
  override val vkQueueSubmit: Int,
  override val primaryCommandBuffers: List<StateExecutionTree.PrimaryCommandBuffer>
) : StateExecutionTree.Submit
