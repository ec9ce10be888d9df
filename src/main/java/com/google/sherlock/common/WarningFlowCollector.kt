/*
 * Wraps a downstream collector so that any failure passed to it arrives downstream as a warning
 * carrying the same error.
 */
package com.google.sherlock.common

import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that converts [CombinedProgressState.ProgressState.Failure]s into
 * [CombinedProgressState.ProgressState.Warning]s.
 */
internal class WarningFlowCollector<T>(
    private val downstream: FlowCollector<CombinedProgressState.ProgressState?>,
) : FlowCollector<CombinedProgressState.ProgressState?> {
  override suspend fun emit(value: CombinedProgressState.ProgressState?) {
    // Nulls and all other states pass through unchanged, so only the Failure case is rewritten.
    downstream.emit(
        // Downgrade failures into warnings.
        when (value) {
          is CombinedProgressState.ProgressState.Failure ->
              CombinedProgressState.ProgressState.Warning(value.error)
          else -> value
        })
  }
}
