package com.google.sherlock.frame.data.execution.stateinfo

import com.google.sherlock.frame.data.sql.state.StateType

/** Scope of one command: declares the states active at it. */
@StateExecutionTreeDsl
interface StateExecutionCommandScope {
  /**
   * Adds an active state to the command.
   *
   * @param apiEvent The API event that set the state.
   * @param type The type of the state.
   */
  fun state(apiEvent: Int, type: StateType)
}
