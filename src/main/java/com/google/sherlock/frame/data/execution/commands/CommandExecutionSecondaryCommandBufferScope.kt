/*
 * The innermost scope of the command tree DSL; command takes no block, so commands are leaves.
 */
package com.google.sherlock.frame.data.execution.commands

/** Scope of one secondary command buffer: it holds only plain commands. */
@CommandExecutionTreeDsl
interface CommandExecutionSecondaryCommandBufferScope {
  fun command(apiEvent: Int)
}
