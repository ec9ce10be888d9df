package com.google.sherlock.workflow.capture.recording

import com.intellij.openapi.Disposable
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.StateFlow

/**
 * Initializes a capture and provides methods to transition through the different steps.
 * This ensures that the steps for capturing follow the correct order and any required
 * preconditions are satisfied before any step.
 */
interface RecordingManager : Disposable {

  /**
   * Current step of the capture, updated as the manager moves through the steps in order.
   */
  val state: StateFlow<State>

  fun setUpDevice(): Deferred<Unit>

  fun startActivity(): Deferred<Unit>

  fun awaitLaunch(): Deferred<Unit>

  /**
   * Completes with the trace file; resultTargetDir is where the caller wants the result placed.
   */
  fun captureTrace(resultTargetDir: File): Deferred<File>

  fun captureAppStartupTrace(resultTargetDir: File): Deferred<File>

  fun stop(): Deferred<Unit>

  enum class State {
    READY_FOR_SETUP,
    SETTING_UP_DEVICE,
    READY_FOR_CAPTURE,
    CAPTURE_IN_PROGRESS,
    LAUNCH_FAILED,
    RETRIEVING_TRACE,
    CLEANUP_IN_PROGRESS,
    FINISHED,
  }
}
