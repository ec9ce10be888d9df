package com.google.sherlock.frame.data.execution.stateinfo

import com.google.sherlock.frame.data.sql.state.StateType

/**
 * A state of type [stateType], set by the api event [stateApiEvent], that is active at the command
 * [commandApiEvent].
 */
data class CommandActiveState(
  val commandApiEvent: Int,
  val stateApiEvent: Int,
  val stateType: StateType,
)
