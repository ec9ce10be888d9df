/*
 * Wraps a suspending block as a labelled task whose progress is published through a StateFlow. The
 * run method moves the status from InProgress to Success or Failure and rethrows any error. The
 * markFailed method can set Failure from outside, but never replaces a final state.
 */
package com.google.sherlock.task

import androidx.compose.runtime.internal.StabilityInferred
import com.google.sherlock.common.CombinedProgressState.ProgressState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.job

@StabilityInferred(parameters = 1)
class DeviceTask(
  val label: String,
  clientScope: CoroutineScope,
  private val runnable: suspend () -> Unit,
) {
  /**
   * Read once at construction; the job extension throws if the scope's context has no Job.
   */
  val clientJob: Job = clientScope.coroutineContext.job

  private val _status = MutableStateFlow<ProgressState>(ProgressState.NotStarted)
  val status: StateFlow<ProgressState> = _status.asStateFlow()

  suspend fun run() {
    _status.value = ProgressState.InProgress
    try {
      runnable()
      _status.value = ProgressState.Success
    } catch (e: CancellationException) {
      // TimeoutCancellationException is a subclass, so timeouts are caught by this branch and get
      // their own message.
      val message = if (e is TimeoutCancellationException) "Timed out" else "Task cancelled"
      _status.value = ProgressState.Failure(message)
      // Rethrown so cancellation still reaches the caller's coroutine.
      throw e
    } catch (e: Exception) {
      _status.value = ProgressState.Failure(e.message ?: "Unknown error")
      throw e
    }
  }

  /** Marks this task as failed unless it has already reached a final state. */
  internal fun markFailed(message: String) {
    // The update is atomic, so a concurrent final status is kept; only NotStarted or InProgress
    // becomes Failure.
    _status.update { current ->
      if (
        current is ProgressState.Success ||
          current is ProgressState.Failure ||
          current is ProgressState.Warning
      )
        current
      else ProgressState.Failure(message)
    }
  }
}
