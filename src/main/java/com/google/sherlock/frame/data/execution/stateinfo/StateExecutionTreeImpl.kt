/*
 * Immutable value holder for a tree's present event and submits.
 */
package com.google.sherlock.frame.data.execution.stateinfo

internal data class StateExecutionTreeImpl(
  override val vkQueuePresent: Int,
  override val submits: List<StateExecutionTree.Submit>
) : StateExecutionTree
