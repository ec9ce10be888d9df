/*
 * Holds a state type, two indices and an API event ID together.
 */
package com.google.sherlock.frame.data.sql.state

data class StateInfoEntry(
  val type: StateType,
  val index1: Int,
  val index2: Int,
  val apiEventId: Int,
)
