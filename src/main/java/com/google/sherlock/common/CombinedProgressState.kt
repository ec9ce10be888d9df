/*
 * Merges several progress flows into one overall status. Each progress state is reduced pairwise
 * with ProgressState.combine, left to right. Extension helpers turn failures into warnings and
 * suspend until a finished state appears.
 */
package com.google.sherlock.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class CombinedProgressState(vararg states: Flow<ProgressState>) {

  sealed class ProgressState {
    object NotStarted : ProgressState()

    object InProgress : ProgressState()

    object Success : ProgressState()

    data class Failure(val error: String) : ProgressState()

    data class Warning(val warning: String) : ProgressState()

    /**
     * Failure outranks everything and joins its messages, so Failure("x") with Failure("y") gives
     * Failure("x, y"). Two NotStarted stay NotStarted, but a NotStarted mixed with another state
     * counts as InProgress. Success with Warning("a") gives Warning("a").
     */
    fun combine(other: ProgressState): ProgressState {
      return if (this is NotStarted && other is NotStarted) {
        NotStarted
      } else if (this is Failure || other is Failure) {
        Failure(listOf(this, other).filterIsInstance<Failure>().joinToString(", ") { it.error })
      } else if (this is NotStarted || other is NotStarted) {
        InProgress
      } else if (this is InProgress || other is InProgress) {
        InProgress
      } else if (this is Warning || other is Warning) {
        Warning(listOf(this, other).filterIsInstance<Warning>().joinToString(", ") { it.warning })
      } else if (this is Success && other is Success) {
        Success
      } else {
        error("Unexpected combination $this $other")
      }
    }
  }

  val combinedProgress: Flow<ProgressState>

  init {
    // reduce throws on an empty list, so at least one flow is needed.
    require(states.isNotEmpty())
    // Emits only after every flow has emitted once, and recomputes on each later emission.
    combinedProgress = combine(*states) { it.reduce { combined, state -> combined.combine(state) } }
  }
}

/**
 * Lets a failing source appear as a Warning instead of outranking the others.
 */
public fun Flow<CombinedProgressState.ProgressState>.asWarningOnFailure(): Flow<CombinedProgressState.ProgressState> =
  map {
    when (it) {
      is CombinedProgressState.ProgressState.Failure -> CombinedProgressState.ProgressState.Warning(it.error)
      else -> it
    }
  }

/**
 * Skips NotStarted and InProgress, and throws if the flow completes before a terminal state.
 */
public suspend fun Flow<CombinedProgressState.ProgressState>.awaitTerminalState(): CombinedProgressState.ProgressState {
  return first {
    it is CombinedProgressState.ProgressState.Success || it is CombinedProgressState.ProgressState.Failure || it is CombinedProgressState.ProgressState.Warning
  }
}
