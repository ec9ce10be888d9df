package com.google.sherlock.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Failure becomes Warning with the same error; every other state passes through unchanged.
 */
public fun Flow<CombinedProgressState.ProgressState>.asWarningOnFailure(): Flow<CombinedProgressState.ProgressState> =
  map {
    when (it) {
      is CombinedProgressState.ProgressState.Failure -> CombinedProgressState.ProgressState.Warning(it.error)
      else -> it
    }
  }

/**
 * Suspends until the first terminal state; throws NoSuchElementException if the flow completes
 * without one.
 */
public suspend fun Flow<CombinedProgressState.ProgressState>.awaitTerminalState(): CombinedProgressState.ProgressState {
  return first {
    it is CombinedProgressState.ProgressState.Success || it is CombinedProgressState.ProgressState.Failure || it is CombinedProgressState.ProgressState.Warning
  }
}
