package com.google.sherlock.frame.performance

import com.android.tools.profiler.tasks.frame.replay.TaskKind
import com.google.sherlock.common.CombinedProgressState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * A flow for the active status of [taskKind] from [taskMap].
 *
 * If the task is absent from [taskMap], emits false and completes.
 *
 * If the task is present in [taskMap], emits the active status of the task and completes when the
 * corresponding TaskStatus.status flow completes.
 */
internal suspend fun FlowCollector<Boolean>.emitTaskKindActive(
    taskMap: Map<TaskKind, TaskStatus>,
    taskKind: TaskKind,
  ) {
    // A missing task or a null status both fall back to a single false; otherwise this suspends
    // until the status flow completes.
    emitAll(
      taskMap[taskKind]?.status?.let { TaskKindActiveFlow(it) } ?: flowOf(false),
    )
  }

class TaskKindActiveFlow(
  private val source: Flow<CombinedProgressState.ProgressState>,
) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    // Each collect call re-collects source, emitting one active flag per progress state.
    source.collect(TaskKindActiveCollector<Boolean>(collector))
  }
}
