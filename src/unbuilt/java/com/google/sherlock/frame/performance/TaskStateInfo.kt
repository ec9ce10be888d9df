/*
 * Holds a task's kind, its combined progress status and an optional current-step label as one
 * immutable value.
 */
package com.google.sherlock.frame.performance

import androidx.compose.runtime.Immutable
import com.android.tools.profiler.tasks.frame.replay.TaskKind
import com.google.sherlock.common.CombinedProgressState

/**
 * Marks every instance as unchanging, so Compose can skip recomposing when an equal value is
 * passed again.
 */
@Immutable
private data class TaskStateInfo(
  val kind: TaskKind,
  val status: CombinedProgressState.ProgressState,
  val currentTaskLabel: String?,
)
