package com.google.sherlock.frame.data.execution.stateinfo

import com.google.sherlock.frame.data.execution.ActiveState

/** Implementation of [StateExecutionTree.Command]. */
internal data class CommandImpl(
    override val apiEvent: Int,
    override val activeStates: List<ActiveState>,
) : StateExecutionTree.Command
