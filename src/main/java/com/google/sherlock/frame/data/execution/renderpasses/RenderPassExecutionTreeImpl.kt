/*
 * Immutable value implementing RenderPassExecutionTree: a vkQueuePresent value plus its submits.
 */
package com.google.sherlock.frame.data.execution.renderpasses

internal data class RenderPassExecutionTreeImpl(
  override val vkQueuePresent: Int,
  override val submits: List<RenderPassExecutionTree.Submit>,
) : RenderPassExecutionTree
