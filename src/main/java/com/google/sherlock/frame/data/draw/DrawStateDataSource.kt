package com.google.sherlock.frame.data.draw

/** Provides the [DrawState] of a draw, looked up by the API event of the draw command. */
interface DrawStateDataSource {
  /** State of a draw recorded directly in a primary command buffer, or null if unknown. */
  suspend operator fun get(drawApiEvent: Int): DrawState?

  /**
   * State of a draw recorded in a secondary command buffer that was executed by the
   * vkCmdExecuteCommands at [secondaryExecutionEvent], or null if unknown.
   */
  suspend operator fun get(
    secondaryExecutionEvent: Int,
    drawApiEvent: Int,
  ): DrawState?
}
