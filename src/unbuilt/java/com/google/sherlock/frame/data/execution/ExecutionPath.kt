package com.google.sherlock.frame.data.execution

/** Refer to a specific part of the frame. */
sealed interface ExecutionPath {
  /**
   * Every implementation must supply all four positions, including API event paths.
   */
  val vkQueuePresent: Int
  val vkQueueSubmit: Int
  val batchIndex: Int
  val bufferIndex: Int
}
