package com.google.sherlock.frame.data.execution

/** Refer to a specific API event. */
sealed interface ApiEventPath : ExecutionPath {
  /**
   * Added on top of the four ExecutionPath positions it inherits.
   */
  val apiEvent: Int
}
