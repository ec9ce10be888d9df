/*
 * The top of the command tree DSL: each submit call opens a submit-scope block for one
 * vkQueueSubmit event.
 */
package com.google.sherlock.frame.data.execution.commands

/** Scope of one vkQueuePresent: declares the submits of the frame. */
@CommandExecutionTreeDsl
interface CommandExecutionPresentScope {
  fun submit(vkQueueSubmit: Int, configure: CommandExecutionSubmitScope.() -> Unit)
}
