package com.google.sherlock.frame.performance

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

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
      taskMap[taskKind]?.status?.map { it.isActive } ?: flowOf(false),
    )
  }
