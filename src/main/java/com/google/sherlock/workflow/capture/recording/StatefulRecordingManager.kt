/*
 * Drives one recording through a state machine around a RecordingHelper: device setup, optional
 * activity start, trace capture, stop, retrieval and cleanup. Each public call runs as an async
 * job in a supervisor child scope, and the state flow enforces the order; for example, a capture
 * needs READY_FOR_CAPTURE, which only a finished setup reaches. Failures in the guarded steps, a
 * successful retrieval, or dispose launch cleanup once, and it ends in FINISHED. A launch failure
 * recorded by awaitLaunch is shared with the capture path, so the capture reports that error
 * instead of its own.
 */
@file:OptIn(ExperimentalTime::class)

package com.google.sherlock.workflow.capture.recording

import com.android.tools.profiler.core.RecordingException
import com.android.tools.profiler.core.RecordingHelper
import com.android.tools.profiler.tasks.frame.ManualGfxrRecordingHelper
import com.android.tools.profiler.tasks.system.PerfettoRecordingHelper
import com.android.tools.sherlock.common.analytics.SherlockAnalytics
import com.android.tools.sherlock.common.analytics.log
import com.google.common.base.Throwables
import com.google.sherlock.common.createChildScope
import com.google.sherlock.workflow.capture.recording.RecordingManager.State
import com.google.sherlock.workflow.capture.recording.replay.GfxrReplayHelper
import com.google.wireless.android.sdk.stats.SherlockEvent.CaptureEventMetadata
import com.google.wireless.android.sdk.stats.SherlockEvent.CaptureEventMetadata.Attempt
import com.google.wireless.android.sdk.stats.SherlockEvent.CaptureEventMetadata.CaptureStage
import com.google.wireless.android.sdk.stats.SherlockEvent.CaptureEventMetadata.CaptureType
import com.google.wireless.android.sdk.stats.SherlockEvent.CaptureEventMetadata.Failure
import com.google.wireless.android.sdk.stats.SherlockEvent.CaptureEventMetadata.Failure.FailureReason
import com.google.wireless.android.sdk.stats.SherlockEvent.CaptureEventMetadata.Success
import com.google.wireless.android.sdk.stats.SherlockEvent.Type
import com.intellij.openapi.diagnostic.Logger
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

/**
 * An implementation of [RecordingManager] that wraps any [RecordingHelper].
 */
internal class StatefulRecordingManager(
  private val recordingHelper: RecordingHelper,
  private val scope: CoroutineScope,
) : RecordingManager {
  private val logger = Logger.getInstance(javaClass.name)
  /**
   * As a supervisor scope, a failing async job does not cancel its siblings or the outer scope.
   * Cleanup is launched in the outer scope, so cancelling this one in dispose does not stop it.
   */
  private val managerScope = scope.createChildScope(isSupervisor = true)

  private val _state = MutableStateFlow(State.READY_FOR_SETUP)
  override val state: StateFlow<State> = _state.asStateFlow()

  /**
   * Any helper type not listed is reported as CAPTURE_TYPE_UNKNOWN in every analytics event.
   */
  private val captureType = when (recordingHelper) {
    is PerfettoRecordingHelper -> CaptureType.CAPTURE_TYPE_PERFETTO
    is GfxrReplayHelper, is ManualGfxrRecordingHelper -> CaptureType.CAPTURE_TYPE_GFXR
    else -> CaptureType.CAPTURE_TYPE_UNKNOWN
  }

  /**
   * Makes cleanup run at most once, whichever of the failure, success or dispose paths reaches it
   * first.
   */
  private val cleanupLaunched: AtomicBoolean = AtomicBoolean(false)

  /**
   * A value of 0 means no stop was requested. Example: stop() at 1000 ms and awaitTrace returning
   * at 1350 ms give a stopDelayMs of 350, which is reported as timeToStopMs on success.
   */
  private val stopRequestedTimeMs: AtomicLong = AtomicLong(0)
  private val stopDelayMs: AtomicLong = AtomicLong(0)

  // Stores the exception thrown by [awaitLaunch] if it fails.
  @Volatile
  private var launchFailure: Exception? = null

  override fun setUpDevice(): Deferred<Unit> {
    return managerScope.async {
      setUpDeviceInternal()
    }
  }

  private suspend fun setUpDeviceInternal() {
    // This check is outside the try, so a call in the wrong state throws without starting cleanup.
    checkCompareAndSet(State.READY_FOR_SETUP, State.SETTING_UP_DEVICE)
    SherlockAnalytics.sherlockEvent(Type.CAPTURE_EVENT)
      .setCaptureEventMetadata(
        CaptureEventMetadata.newBuilder().apply {
          captureType = this@StatefulRecordingManager.captureType
          attempt = Attempt.getDefaultInstance()
        }
      )
      .log()

    try {
      recordingHelper.setUpDevice()
    } catch (ex: Exception) {
      cleanup(ex)
      throw ex
    }

    // If the state changed while the helper was setting up, the failed check also starts cleanup.
    try {
      checkCompareAndSet(expected = State.SETTING_UP_DEVICE, next = State.READY_FOR_CAPTURE)
      logger.info("Device ready for capture")
    } catch (ex: Exception) {
      cleanup(ex)
      throw ex
    }
  }

  override fun startActivity(): Deferred<Unit> {
    return managerScope.async {
      startActivityInternal()
    }
  }

  /**
   * Only checks the state and leaves it at READY_FOR_CAPTURE. A wrong state or a helper failure
   * both start cleanup.
   */
  suspend fun startActivityInternal() {
    try {
      val startState = _state.value
      val expected = State.READY_FOR_CAPTURE
      check(startState == expected) {
        "Expected $expected but was $startState"
      }
      recordingHelper.startActivity()
    } catch (ex: Exception) {
      cleanup(ex)
      throw ex
    }
  }

  override fun awaitLaunch(): Deferred<Unit> = managerScope.async {
    awaitLaunchInternal()
  }

  /**
   * Meant to run alongside a capture. Cancellation is rethrown without being recorded as a launch
   * failure.
   */
  private suspend fun awaitLaunchInternal() {
    try {
      recordingHelper.awaitLaunch()
    } catch (ex: CancellationException) {
      throw ex
    } catch (ex: Exception) {
      // Stored before any state change, so a later checkCompareAndSet or captureTraceInternal
      // throws this exception instead of its own.
      launchFailure = ex
      // If no capture has started yet, this call owns the failure and cleans up itself.
      if (_state.compareAndSet(State.READY_FOR_CAPTURE, State.LAUNCH_FAILED)) {
        cleanup(ex)
        throw ex
      }
      // While a capture is running, repeated stops every 500 ms make its awaitTrace return. The
      // loop ends once captureTraceInternal or cleanup moves the state away from LAUNCH_FAILED.
      if (_state.compareAndSet(State.CAPTURE_IN_PROGRESS, State.LAUNCH_FAILED)) {
        // Keep stopping the recording until the capture moves on from LAUNCH_FAILED.
        while (_state.value == State.LAUNCH_FAILED) {
          recordingHelper.stop()
          delay(500.milliseconds)
        }
      }
      // In any other state the error is only rethrown, and cleanup is left to whichever path
      // already owns it.
      throw ex
    }
  }

  override fun captureTrace(resultTargetDir: File): Deferred<File> =
    managerScope.async {
      captureTraceInternal(resultTargetDir = resultTargetDir, launchApp = false)
    }

  override fun captureAppStartupTrace(resultTargetDir: File): Deferred<File> =
    managerScope.async {
      captureTraceInternal(resultTargetDir = resultTargetDir, launchApp = true)
    }

  private suspend fun captureTraceInternal(resultTargetDir: File, launchApp: Boolean): File {
    // Outside the try: a wrong state throws without cleanup, or throws the stored launch failure
    // if there is one.
    checkCompareAndSet(State.READY_FOR_CAPTURE, State.CAPTURE_IN_PROGRESS)
    try {
      require(resultTargetDir.isDirectory)
      recordingHelper.startTrace()
      // Tracing starts before the activity is started, so the launch happens while the trace is
      // running.
      if (launchApp) {
        try {
          recordingHelper.startActivity()
          recordingHelper.awaitLaunch()
        } catch (ex: CancellationException) {
          throw ex
        } catch (ex: Exception) {
          // Moving to LAUNCH_FAILED makes the failure logged with the PREPARE stage.
          _state.compareAndSet(State.CAPTURE_IN_PROGRESS, State.LAUNCH_FAILED)
          throw ex
        }
      }
      recordingHelper.awaitTrace()

      // A failed awaitLaunch call running in parallel fails the capture even though the trace
      // completed.
      launchFailure?.let { throw it }

      val stopRequestTimeMs = stopRequestedTimeMs.get()
      if (stopRequestTimeMs > 0) {
        stopDelayMs.set(Clock.System.now().toEpochMilliseconds() - stopRequestTimeMs)
      }

      checkCompareAndSet(State.CAPTURE_IN_PROGRESS, State.RETRIEVING_TRACE)
      // Cleanup with no cause logs a success event.
      return recordingHelper.retrieveTrace(resultTargetDir).also { cleanup() }
    } catch (ex: CancellationException) {
      cleanup(ex)
      throw ex
    } catch (ex: Exception) {
      // The launch failure takes precedence, because the later error is usually a result of the
      // forced stops.
      val effectiveException = launchFailure ?: ex
      cleanup(effectiveException)
      throw effectiveException
    } catch (ex: Throwable) {
      cleanup()
      throw ex
    }
  }

  /**
   * Before a capture starts, this throws at once instead of returning a failed Deferred. In later
   * states it is a no-op that returns an already completed Deferred.
   */
  override fun stop(): Deferred<Unit> =
    when (_state.value) {
      State.READY_FOR_SETUP,
      State.SETTING_UP_DEVICE,
      State.READY_FOR_CAPTURE ->
        error("Unexpected stop() before starting capture.")
      State.CAPTURE_IN_PROGRESS -> {
        stopRequestedTimeMs.set(Clock.System.now().toEpochMilliseconds())
        managerScope.async {
          recordingHelper.stop()
        }
      }
      else ->
        CompletableDeferred(Unit)
    }

  /**
   * The completion event is logged before CLEANUP_IN_PROGRESS is forced, so the failure stage
   * reflects where the capture stopped. FINISHED is set even when the helper's cleanup throws.
   */
  private fun cleanup(throwable: Throwable? = null) {
    if (!cleanupLaunched.getAndSet(true)) {
      scope.launch {
        try {
          logCompletion(throwable)
          forceSetState(State.CLEANUP_IN_PROGRESS)
          recordingHelper.cleanup()
        } catch (ex: Exception) {
          logFailedCleanup(ex)
        } finally {
          forceSetState(State.FINISHED)
        }
      }
    }
  }

  private fun logCompletion(throwable: Throwable? = null) {
    val metadata = CaptureEventMetadata.newBuilder().setCaptureType(captureType)
    if (throwable == null) {
      metadata.setSuccess(Success.newBuilder().also {
        val stopDelay = stopDelayMs.get()
        if (stopDelay > 0) {
          it.timeToStopMs = stopDelay.toInt()
        }
      })
    } else {
      // The first RecordingException in the cause chain decides the reason. Example: a wrapper
      // exception whose cause carries DEVICE_DISCONNECTED is logged as
      // CAPTURE_FAILURE_REASON_DEVICE_DISCONNECTED. Without such a cause, the reason falls back to
      // cancellation or unknown.
      val failureReason = Throwables.getCausalChain(throwable).mapNotNull {
        (it as? RecordingException)?.reason?.toProto()
      }.firstOrNull() ?: if (throwable is CancellationException) {
        FailureReason.CAPTURE_FAILURE_REASON_CANCELLATION
      } else {
        FailureReason.CAPTURE_FAILURE_REASON_UNKNOWN
      }
      metadata.setFailure(Failure.newBuilder().apply {
        captureStage = state.value.stageForLogging()
        this.failureReason = failureReason
      })
    }
    SherlockAnalytics.sherlockEvent(Type.CAPTURE_EVENT)
      .setCaptureEventMetadata(metadata)
      .log()
  }

  /**
   * Logged as a separate failure event, without a capture stage, after the completion event.
   */
  private fun logFailedCleanup(throwable: Throwable) {
    logger.error("Recording cleanup failed", throwable)
    SherlockAnalytics.sherlockEvent(Type.CAPTURE_EVENT)
      .setCaptureEventMetadata(
        CaptureEventMetadata.newBuilder().setCaptureType(captureType)
          .setFailure(Failure.newBuilder().apply {
            failureReason = FailureReason.CAPTURE_FAILURE_REASON_UNKNOWN
          }
          )
      )
      .log()
  }

  /**
   * When the state matches, the loop swaps it to next. Otherwise it writes the observed value
   * back, so the reported state is the one that was current when the swap succeeded. Example:
   * expected READY_FOR_CAPTURE but actual LAUNCH_FAILED with a stored launch failure throws that
   * launch exception.
   */
  private fun checkCompareAndSet(expected: State, next: State) {
    var actual: State
    do {
      actual = _state.value
      val effectiveNext = if (actual == expected) next else actual
    } while (!_state.compareAndSet(actual, effectiveNext))
    if (actual != expected) {
      launchFailure?.let { throw it }
      error("Expected $expected but was $actual")
    }
  }

  /**
   * Writes without checking the current state. Only cleanup uses it, to end the state machine.
   */
  private fun forceSetState(state: State) {
    this._state.value = state
  }

  /**
   * Waits for all running jobs to finish cancelling before starting cleanup. If a cancelled job
   * already started cleanup, this call does nothing more.
   */
  override fun dispose() {
    scope.launch {
      managerScope.coroutineContext.job.cancelAndJoin()
      cleanup()
    }
  }

  internal companion object {
    /**
     * FINISHED maps to the unknown stage, because a failure is normally logged before cleanup
     * changes the state.
     */
    private fun State.stageForLogging() =
      when (this) {
        State.READY_FOR_SETUP, State.SETTING_UP_DEVICE, State.READY_FOR_CAPTURE, State.LAUNCH_FAILED -> CaptureStage.CAPTURE_STAGE_PREPARE
        State.CAPTURE_IN_PROGRESS -> CaptureStage.CAPTURE_STAGE_CAPTURE_IN_PROGRESS
        State.RETRIEVING_TRACE -> CaptureStage.CAPTURE_STAGE_PULL
        State.CLEANUP_IN_PROGRESS -> CaptureStage.CAPTURE_STAGE_CLEANUP
        State.FINISHED -> CaptureStage.CAPTURE_STAGE_UNKNOWN
      }

    /**
     * Several core reasons have no matching analytics value and collapse to
     * CAPTURE_FAILURE_REASON_UNKNOWN.
     */
    private fun com.android.tools.profiler.core.FailureReason.toProto() =
      when (this) {
        com.android.tools.profiler.core.FailureReason.UNKNOWN,
        com.android.tools.profiler.core.FailureReason.NON_DEBUGGABLE_PROCESS,
        com.android.tools.profiler.core.FailureReason.TARGET_PROCESS_CRASHED,
        com.android.tools.profiler.core.FailureReason.PACKAGE_NOT_FOUND,
        com.android.tools.profiler.core.FailureReason.PACKAGE_NOT_RUNNING,
        com.android.tools.profiler.core.FailureReason.HEAP_DUMP_FAILED ->
          FailureReason.CAPTURE_FAILURE_REASON_UNKNOWN
        com.android.tools.profiler.core.FailureReason.CANCELLATION ->
          FailureReason.CAPTURE_FAILURE_REASON_CANCELLATION
        com.android.tools.profiler.core.FailureReason.DEVICE_DISCONNECTED ->
          FailureReason.CAPTURE_FAILURE_REASON_DEVICE_DISCONNECTED
        com.android.tools.profiler.core.FailureReason.NO_RESULT_FOUND ->
          FailureReason.CAPTURE_FAILURE_REASON_NO_RESULT_FOUND
        com.android.tools.profiler.core.FailureReason.GFXR_START_NOT_DETECTED ->
          FailureReason.CAPTURE_FAILURE_REASON_GFXR_START_NOT_DETECTED
      }
  }
}
