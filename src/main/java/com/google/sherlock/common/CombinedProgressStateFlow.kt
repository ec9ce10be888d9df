/*
 * Merges several progress-state flows into one flow that carries the combination of each source's
 * latest state.
 */
package com.google.sherlock.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * Combines the latest values of [flows], reducing them with
 * [CombinedProgressState.ProgressState.combine].
 */
internal class CombinedProgressStateFlow(
    private vararg val flows: Flow<CombinedProgressState.ProgressState>,
) : Flow<CombinedProgressState.ProgressState> {

  override suspend fun collect(collector: FlowCollector<CombinedProgressState.ProgressState>) {
    // The combined flow first emits once every source has emitted, then again on any change. The
    // reduce folds left to right, so states a, b and c give a.combine(b).combine(c).
    combine(*flows) { values -> values.reduce { combined, state -> combined.combine(state) } }.collect(collector)
  }
}
