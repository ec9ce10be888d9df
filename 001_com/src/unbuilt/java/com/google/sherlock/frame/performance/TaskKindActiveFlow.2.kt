package com.google.sherlock.frame.performance

import com.google.sherlock.common.CombinedProgressState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TaskKindActiveFlow(
  private val source: Flow<CombinedProgressState.ProgressState>,
) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    // Each collect call re-collects source, emitting one active flag per progress state.
    source.collect(TaskKindActiveCollector<Boolean>(collector))
  }
}
