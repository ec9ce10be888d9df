/*
 * A DSL receiver for one present: each submit call declares a vkQueueSubmit and configures it
 * through a nested submit scope.
 */
package com.google.sherlock.frame.data.execution.commandbuffers

/** Scope of one vkQueuePresent: declares the submits of the frame. */
@CommandBufferExecutionTreeDsl
interface CommandBufferExecutionPresentScope {
  fun submit(
    vkQueueSubmit: Int,
    configure: CommandBufferExecutionSubmitScope.() -> Unit,
  )
}
