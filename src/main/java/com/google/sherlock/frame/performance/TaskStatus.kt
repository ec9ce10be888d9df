/*
 * Holds a task kind with observable progress and current step label; step publishes its label,
 * then runs the block.
 */
package com.google.sherlock.frame.performance

import com.android.tools.profiler.tasks.frame.replay.TaskKind
import com.google.sherlock.common.CombinedProgressState
import kotlinx.coroutines.flow.MutableStateFlow

data class TaskStatus(
  val taskKind: TaskKind,
  val status: MutableStateFlow<CombinedProgressState.ProgressState> =
    MutableStateFlow(CombinedProgressState.ProgressState.NotStarted),
  val currentTaskLabel: MutableStateFlow<String?> = MutableStateFlow(null),
) {
  /**
   * The label is never cleared, so it stays until the next step replaces it.
   */
  suspend fun <T> step(label: String, block: suspend () -> T): T {
    currentTaskLabel.value = label
    return block()
  }
}
