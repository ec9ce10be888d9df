package com.google.sherlock.frame.performance

import com.google.sherlock.common.CombinedProgressState

import kotlinx.coroutines.flow.FlowCollector

/** Emits true downstream while the progress state is InProgress or NotStarted, false otherwise. */
class TaskKindActiveCollector<T>(private val downstream: FlowCollector<Boolean>) :
  FlowCollector<CombinedProgressState.ProgressState> {
  override suspend fun emit(value: CombinedProgressState.ProgressState) {
    // NotStarted counts as active alongside InProgress; every other state emits false. Each input
    // yields one value, so repeats pass through.
    downstream.emit(
      value == CombinedProgressState.ProgressState.InProgress ||
        value == CombinedProgressState.ProgressState.NotStarted
    )
  }
}
