package com.google.sherlock.frame.performance

/**
 * Aggregate status across multiple tasks, including a [notStartedCount] lane for work
 * that hasn't begun yet.
 */
data class CombinedTasksStatus(
  val inProgressCount: Int,
  val failedCount: Int,
  val successCount: Int,
  /** Tasks that haven't started yet. */
  val notStartedCount: Int = 0,
)
