package com.google.sherlock.frame.data.execution.stateinfo

/** Scope of one vkQueuePresent: declares the submits of the frame. */
@StateExecutionTreeDsl
interface StateExecutionPresentScope {
  /**
   * Adds a submit to the frame.
   *
   * @param vkQueueSubmit The API event ID for vkQueueSubmit.
   * @param configure Lambda to configure the primary command buffers of the submit.
   */
  fun submit(vkQueueSubmit: Int, configure: StateExecutionSubmitScope.() -> Unit)
}
