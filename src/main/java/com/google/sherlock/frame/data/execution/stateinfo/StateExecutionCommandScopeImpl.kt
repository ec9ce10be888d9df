/*
 * Collects active states for one command in call order; build pairs them with the command's API
 * event.
 */
package com.google.sherlock.frame.data.execution.stateinfo

import com.google.sherlock.frame.data.execution.ActiveState
import com.google.sherlock.frame.data.sql.state.StateType

/** Implementation of [StateExecutionCommandScope]. */
internal class StateExecutionCommandScopeImpl(private val apiEvent: Int) :
    StateExecutionCommandScope {

    private val states = ArrayList<ActiveState>()

    /**
     * This apiEvent belongs to the state and shadows the command's own field.
     */
    override fun state(apiEvent: Int, type: StateType) {
        states.add(ActiveState(apiEvent, type))
    }

    fun build(): StateExecutionTree.Command {
        return StateExecutionTree.createCommand(apiEvent, states.toList())
    }
}
