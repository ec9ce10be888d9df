/*
 * Pins down the merge rules of CombinedProgressState.ProgressState and the flow helpers built on
 * them. combine is checked pair by pair, and combinedProgress reduces the latest value of each
 * source flow. asWarningOnFailure downgrades failures inside a stream, and awaitTerminalState
 * returns the first final state it sees.
 */
package com.google.sherlock.common

import com.google.sherlock.common.CombinedProgressState.ProgressState.Failure
import com.google.sherlock.common.CombinedProgressState.ProgressState.InProgress
import com.google.sherlock.common.CombinedProgressState.ProgressState.NotStarted
import com.google.sherlock.common.CombinedProgressState.ProgressState.Success
import com.google.sherlock.common.CombinedProgressState.ProgressState.Warning
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Test

class CombinedProgressStateTest {
  @Test
  fun combineRules() {
    assertEquals(NotStarted, NotStarted.combine(NotStarted))
    // Two failures merge into one, with their messages joined by a comma and a space.
    assertEquals(Failure("a, b"), Failure("a").combine(Failure("b")))
    // A failure wins over success and over not started.
    assertEquals(Failure("a"), Success.combine(Failure("a")))
    assertEquals(Failure("a"), NotStarted.combine(Failure("a")))
    // Something finished alongside something not yet started reads as in progress.
    assertEquals(InProgress, NotStarted.combine(Success))
    // In progress outranks a warning.
    assertEquals(InProgress, Warning("w").combine(InProgress))
    assertEquals(Warning("w, v"), Warning("w").combine(Warning("v")))
    // A warning outranks success, and only success on both sides stays Success.
    assertEquals(Warning("w"), Success.combine(Warning("w")))
    assertEquals(Success, Success.combine(Success))
  }

  @Test
  fun combinedFlowReducesTheLatestStates() = runBlocking {
    val first = MutableStateFlow<CombinedProgressState.ProgressState>(Success)
    val second = MutableStateFlow<CombinedProgressState.ProgressState>(InProgress)
    val combined = CombinedProgressState(first, second).combinedProgress
    // first() returns the current combination: Success with InProgress gives InProgress.
    assertEquals(InProgress, combined.first())
    // StateFlow keeps only the latest value, so the combination is recomputed from Success and the
    // new failure.
    second.value = Failure("device lost")
    assertEquals(Failure("device lost"), combined.first())
  }

  @Test
  fun failureBecomesWarningAndTerminalStateIsAwaited() = runBlocking {
    val states = flowOf(InProgress, Failure("x"), Success)
    // The failure is rewritten as Warning("x") and the stream carries on to Success.
    assertEquals(listOf(InProgress, Warning("x"), Success), states.asWarningOnFailure().toList())
    // flowOf can be collected again. The first terminal state is the failure, so the Success after
    // it is never reached.
    assertEquals(Failure("x"), states.awaitTerminalState())
  }
}
