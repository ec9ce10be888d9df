package com.google.sherlock.frame.data.execution.stateinfo

/** Scope of one secondary command buffer: it holds only commands. */
@StateExecutionTreeDsl
interface StateExecutionSecondaryCommandBufferScope {
  /**
   * Adds a command to the secondary command buffer.
   *
   * @param apiEvent The API event corresponding to this command.
   * @param configure Lambda to configure active states for this command.
   */
  fun command(apiEvent: Int, configure: (StateExecutionCommandScope.() -> Unit)? = null)
}
