/*
 * Pairs an apiEvent number with a StateType in a value-compared record.
 */
package com.google.sherlock.frame.data.execution

import com.google.sherlock.frame.data.sql.state.StateType

data class ActiveState(
    val apiEvent: Int,
    val type: StateType,
)
