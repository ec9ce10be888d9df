/*
 * Wraps a RecordingHelper in a state machine held in a StateFlow, so that device setup, activity
 * start, launch wait, capture, stop and cleanup can only run in the allowed order. Each public
 * step returns a Deferred from an async on a child scope created with isolateFailure = true, and
 * the internal steps move the state forward by compare-and-set, throwing IllegalStateException
 * when called out of order. A failure or the end of a capture starts cleanup at most once, on the
 * parent scope; cleanup logs an analytics completion event, then moves the state to
 * CLEANUP_IN_PROGRESS and finally FINISHED. An error from awaitLaunch is stored and thrown again
 * by the later capture steps, so the caller of captureTrace sees the launch error rather than a
 * state error.
 */
package com.google.sherlock.workflow.capture.recording

import com.android.tools.profiler.core.FailureReason
import com.android.tools.profiler.core.RecordingException
import com.android.tools.profiler.core.RecordingHelper
import com.android.tools.profiler.tasks.frame.ManualGfxrRecordingHelper
import com.android.tools.profiler.tasks.system.PerfettoRecordingHelper
import com.android.tools.sherlock.common.analytics.SherlockAnalytics
import com.android.tools.sherlock.common.analytics.log
import com.google.common.base.Throwables
import com.google.sherlock.common.createChildScope
import com.google.sherlock.workflow.capture.recording.replay.GfxrReplayHelper
import com.google.wireless.android.sdk.stats.SherlockEvent
import com.google.wireless.android.sdk.stats.SherlockEvent.CaptureEventMetadata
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
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

/**
 * A Wrapper [RecordingHelper] which protects vs invalid usage and orchestrates the individual
 * tasks of the recording.
 */
class StatefulRecordingManager(
  private val recordingHelper: RecordingHelper,
  private val scope: CoroutineScope,
) : RecordingManager {

  private val logger = Logger.getInstance(javaClass.name)
  /**
   * dispose cancels this scope's job, while cleanup is launched on the parent scope so that it is
   * not cancelled along with it.
   */
  private val managerScope = scope.createChildScope(isolateFailure = true)

  private val _state: MutableStateFlow<RecordingManager.State> =
    MutableStateFlow(RecordingManager.State.READY_FOR_SETUP)

  override val state: StateFlow<RecordingManager.State> = _state.asStateFlow()

  /**
   * Both GFXR helper types log as the GFXR capture type; any other helper type logs as unknown.
   */
  private val captureType =
    when (recordingHelper) {
      is PerfettoRecordingHelper -> CaptureEventMetadata.CaptureType.CAPTURE_TYPE_PERFETTO
      is GfxrReplayHelper -> CaptureEventMetadata.CaptureType.CAPTURE_TYPE_GFXR
      is ManualGfxrRecordingHelper -> CaptureEventMetadata.CaptureType.CAPTURE_TYPE_GFXR
      else -> CaptureEventMetadata.CaptureType.CAPTURE_TYPE_UNKNOWN
    }

  /**
   * Guards cleanup so that it starts at most once, whether it is reached through a failed step,
   * the finally block of captureTrace, or dispose.
   */
  private val cleanupLaunched = AtomicBoolean(false)

  /**
   * Epoch milliseconds at which stop() was called during capture; 0 means no stop was requested.
   * stopDelayMs holds the time from that request until the helper's capture returned. For example,
   * a stop at 10_000 and a return at 10_750 log 750 as timeToStopMs.
   */
  private val stopRequestedTimeMs = AtomicLong(0)
  private val stopDelayMs = AtomicLong(0)

  // The exception thrown after launching the Native Activity, if applicable.
  @Volatile private var launchFailure: Exception? = null

  override fun setUpDevice(): Deferred<Unit> = managerScope.async { setUpDeviceInternal() }

  private suspend fun setUpDeviceInternal() {
    checkCompareAndSet(
      expectedState = RecordingManager.State.READY_FOR_SETUP,
      nextState = RecordingManager.State.SETTING_UP_DEVICE,
    )

    // The attempt event is logged only after the state check has passed, so a duplicate
    // setUpDevice call throws without logging.
    log(
      SherlockAnalytics.sherlockEvent(SherlockEvent.Type.CAPTURE_EVENT)
        .setCaptureEventMetadata(
          CaptureEventMetadata.newBuilder()
            .setCaptureType(captureType)
            .setAttempt(CaptureEventMetadata.Attempt.getDefaultInstance())
        )
    )

    // On a helper failure the state stays SETTING_UP_DEVICE until cleanup overwrites it.
    try {
      recordingHelper.setUpDevice()
    } catch (e: Exception) {
      cleanup(e)
      throw e
    }

    try {
      // This check can fail if something else, such as cleanup started by dispose, forced the
      // state while the helper was running.
      checkCompareAndSet(
        expectedState = RecordingManager.State.SETTING_UP_DEVICE,
        nextState = RecordingManager.State.READY_FOR_CAPTURE,
      )
      logger.info("Device ready for capture")
    } catch (e: Exception) {
      cleanup(e)
      throw e
    }
  }

  override fun startActivity(): Deferred<Unit> = managerScope.async { startActivityInternal() }

  /**
   * Only reads the state and does not advance it, so captureTrace can still make its
   * READY_FOR_CAPTURE to CAPTURE_IN_PROGRESS transition afterwards.
   */
  suspend fun startActivityInternal() {
    try {
      val startState = state.value
      val expected = RecordingManager.State.READY_FOR_CAPTURE
      check(startState == expected) { "Expected $expected but was $startState" }
      recordingHelper.startActivity()
    } catch (e: Exception) {
      cleanup(e)
      throw e
    }
  }

  override fun awaitLaunch(): Deferred<Unit> = managerScope.async { awaitLaunchInternal() }

  /**
   * Waits for the activity to launch. A launch failure is recorded in [launchFailure], so that a
   * later attempt to retrieve the trace fails as well.
   */
  private suspend fun awaitLaunchInternal() =
    try {
      recordingHelper.awaitLaunch()
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      // Checks first to make sure that we haven't already launched the clean up thread yet.
      launchFailure = e

      // Capture has not started yet, so cleanup runs here; a later captureTrace fails its state
      // check and throws the stored launchFailure.
      if (
        _state.compareAndSet(
          expected = RecordingManager.State.READY_FOR_CAPTURE,
          newValue = RecordingManager.State.LAUNCH_FAILED,
        )
      ) {
        cleanup(e)
        throw e
      } else if (
        _state.compareAndSet(
          expected = RecordingManager.State.CAPTURE_IN_PROGRESS,
          newValue = RecordingManager.State.LAUNCH_FAILED,
        )
      ) {
        // Capture is running, so the helper is asked to stop every 500 ms. The loop ends once
        // captureTrace's cleanup forces the state away from LAUNCH_FAILED after the capture
        // returns and throws launchFailure.
        while (_state.value == RecordingManager.State.LAUNCH_FAILED) {
          recordingHelper.stop()
          delay(500.milliseconds)
        }
        throw e
      } else {
        // Scenario: state != READY_FOR_CAPTURE or CAPTURE_IN_PROGRESS.
        // recordingHelper.cleanup or retrieveTrace will be called.
        //
        // Note: cleanup() already gets handled in one of those places.
        throw e
      }
    }

  override fun captureTrace(resultTargetDir: File): Deferred<File> =
    managerScope.async { captureTraceInternal(resultTargetDir) }

  /**
   * The finally block always runs cleanup, with failure left null on success so that a success
   * event is logged.
   */
  private suspend fun captureTraceInternal(resultTargetDir: File): File {
    checkCompareAndSet(
      expectedState = RecordingManager.State.READY_FOR_CAPTURE,
      nextState = RecordingManager.State.CAPTURE_IN_PROGRESS,
    )

    var failure: Exception? = null

    try {
      // A missing or non-directory target throws IllegalArgumentException, which is caught below
      // and leads to cleanup.
      require(resultTargetDir.isDirectory)

      recordingHelper.captureTrace()

      // Checks if awaitLaunch() failed after the trace capture finished.
      launchFailure?.let { throw it }

      val requestedMs = stopRequestedTimeMs.get()
      if (requestedMs > 0) {
        // Computed only when stop() was requested during this capture.
        stopDelayMs.set(Clock.System.now().toEpochMilliseconds() - requestedMs)
      }

      // Fails if awaitLaunch moved the state to LAUNCH_FAILED during capture, but launchFailure
      // was already thrown above in that case.
      checkCompareAndSet(
        expectedState = RecordingManager.State.CAPTURE_IN_PROGRESS,
        nextState = RecordingManager.State.RETRIEVING_TRACE,
      )

      return recordingHelper.retrieveTrace(resultTargetDir)
    } catch (e: CancellationException) {
      failure = e
      throw e
    } catch (e: Exception) {
      // A stored launch failure takes priority over the exception caught here, so the root cause
      // is reported and logged.
      failure = launchFailure ?: e
      throw failure
    } finally {
      cleanup(failure)
    }
  }

  /**
   * Runs without async, so for the early states the exception is thrown to the caller directly.
   * After capture has ended, a completed Deferred is returned, which makes a late stop a no-op.
   */
  override fun stop(): Deferred<Unit> {
    return when (state.value) {
      RecordingManager.State.READY_FOR_SETUP,
      RecordingManager.State.SETTING_UP_DEVICE,
      RecordingManager.State.READY_FOR_CAPTURE ->
        throw IllegalStateException("Unexpected stop() before starting capture.")
      RecordingManager.State.CAPTURE_IN_PROGRESS -> {
        stopRequestedTimeMs.set(Clock.System.now().toEpochMilliseconds())
        managerScope.async { recordingHelper.stop() }
      }
      RecordingManager.State.LAUNCH_FAILED,
      RecordingManager.State.RETRIEVING_TRACE,
      RecordingManager.State.CLEANUP_IN_PROGRESS,
      RecordingManager.State.FINISHED -> CompletableDeferred(Unit)
    }
  }

  /**
   * The flag is checked before launching, so concurrent failure paths start only one cleanup. The
   * throwable decides whether a success or a failure is logged.
   */
  private fun cleanup(throwable: Throwable? = null) {
    if (cleanupLaunched.getAndSet(true).not()) {
      // Launch cleanup on the parent scope so it completes regardless of what happens after
      // disposing the recording manager.
      scope.launch {
        try {
          // Logging runs before the state is forced, so the failure stage reflects the state in
          // which the failure happened.
          logCompletion(throwable)
          forceSetState(RecordingManager.State.CLEANUP_IN_PROGRESS)
          recordingHelper.cleanup()
        } catch (e: Exception) {
          logFailedCleanup(e)
        } finally {
          // FINISHED is set even if the helper's cleanup throws.
          forceSetState(RecordingManager.State.FINISHED)
        }
      }
    }
  }

  private fun logCompletion(throwable: Throwable?) {
    val metadata =
      CaptureEventMetadata.newBuilder()
        .setCaptureType(captureType)
        .also {
          // A success carries timeToStopMs only when a stop delay above 0 was measured; toInt
          // keeps the low 32 bits of the long.
          if (throwable == null) {
            it.setSuccess(
              CaptureEventMetadata.Success.newBuilder()
                .also { success ->
                  val stopTimeMs = stopDelayMs.get()
                  if (stopTimeMs > 0) {
                    success.setTimeToStopMs(stopTimeMs.toInt())
                  }
                }
            )
          } else {
            it.setFailure(
              CaptureEventMetadata.Failure.newBuilder()
                .setCaptureStage(stageForLogging(state.value))
                .setFailureReason(failureReason(throwable))
            )
          }
        }
    log(SherlockAnalytics.sherlockEvent(SherlockEvent.Type.CAPTURE_EVENT).setCaptureEventMetadata(metadata))
  }

  /**
   * Cleanup failures are logged with an unknown reason and no capture stage.
   */
  private fun logFailedCleanup(throwable: Throwable) {
    logger.error("Recording cleanup failed", throwable)
    log(
      SherlockAnalytics.sherlockEvent(SherlockEvent.Type.CAPTURE_EVENT)
        .setCaptureEventMetadata(
          CaptureEventMetadata.newBuilder()
            .setCaptureType(captureType)
            .setFailure(
              CaptureEventMetadata.Failure.newBuilder()
                .setFailureReason(
                  CaptureEventMetadata.Failure.FailureReason.CAPTURE_FAILURE_REASON_UNKNOWN
                )
            )
        )
    )
  }

  /**
   * Checks if the current state is [expectedState], and sets the state to [nextState] if so.
   *
   * Throws [launchFailure] if it's non-null. This means that if the Native Activity threw while the
   * trace was capturing, the exception gets thrown before even trying to retrieve the trace.
   *
   * Throws [IllegalStateException] if the state was something unexpected.
   */
  private fun checkCompareAndSet(
    expectedState: RecordingManager.State,
    nextState: RecordingManager.State,
  ) {
    // getAndUpdate returns the previous value, so the comparison below tells whether this call
    // made the transition, atomically with respect to other updaters.
    val actualState =
      _state.getAndUpdate { currentState ->
        if (currentState == expectedState) {
          nextState
        } else {
          currentState
        }
      }
    if (actualState != expectedState) {
      // A stored launch failure is thrown in place of the state error.
      launchFailure?.let {
        throw it
      }
      throw IllegalStateException("Expected $expectedState but was $actualState")
    }
  }

  private fun forceSetState(state: RecordingManager.State) {
    _state.value = state
  }

  /**
   * Waits for every job in managerScope to cancel before cleanup, so cleanup does not overlap
   * running helper calls; if cleanup already started, the call does nothing more.
   */
  override fun dispose() {
    scope.launch {
      managerScope.coroutineContext.job.cancelAndJoin()
      cleanup()
    }
  }

  companion object {
    /**
     * The first RecordingException in the causal chain, from the thrown exception inward to its
     * root, decides the reason. For example, an exception wrapping a RecordingException with
     * DEVICE_DISCONNECTED logs DEVICE_DISCONNECTED. Without one, cancellation maps to CANCELLATION
     * and anything else to UNKNOWN.
     */
    private fun failureReason(throwable: Throwable): CaptureEventMetadata.Failure.FailureReason =
      Throwables.getCausalChain(throwable)
        .mapNotNull { (it as? RecordingException)?.reason?.toProto() }
        .firstOrNull() ?: if (throwable is CancellationException) {
        CaptureEventMetadata.Failure.FailureReason.CAPTURE_FAILURE_REASON_CANCELLATION
      } else {
        CaptureEventMetadata.Failure.FailureReason.CAPTURE_FAILURE_REASON_UNKNOWN
      }

    private fun FailureReason.toProto(): CaptureEventMetadata.Failure.FailureReason =
      when (this) {
        FailureReason.UNKNOWN ->
          CaptureEventMetadata.Failure.FailureReason.CAPTURE_FAILURE_REASON_UNKNOWN
        FailureReason.CANCELLATION ->
          CaptureEventMetadata.Failure.FailureReason.CAPTURE_FAILURE_REASON_CANCELLATION
        FailureReason.DEVICE_DISCONNECTED ->
          CaptureEventMetadata.Failure.FailureReason.CAPTURE_FAILURE_REASON_DEVICE_DISCONNECTED
        FailureReason.NO_RESULT_FOUND ->
          CaptureEventMetadata.Failure.FailureReason.CAPTURE_FAILURE_REASON_NO_RESULT_FOUND
        FailureReason.GFXR_START_NOT_DETECTED ->
          CaptureEventMetadata.Failure.FailureReason.CAPTURE_FAILURE_REASON_GFXR_START_NOT_DETECTED
        // These five reasons have no matching analytics value and are logged as unknown.
        FailureReason.NON_DEBUGGABLE_PROCESS,
        FailureReason.TARGET_PROCESS_CRASHED,
        FailureReason.PACKAGE_NOT_FOUND,
        FailureReason.PACKAGE_NOT_RUNNING,
        FailureReason.HEAP_DUMP_FAILED ->
          CaptureEventMetadata.Failure.FailureReason.CAPTURE_FAILURE_REASON_UNKNOWN
      }

    private fun stageForLogging(state: RecordingManager.State) =
      when (state) {
        // LAUNCH_FAILED counts as the prepare stage, and FINISHED has no stage.
        RecordingManager.State.READY_FOR_SETUP,
        RecordingManager.State.SETTING_UP_DEVICE,
        RecordingManager.State.READY_FOR_CAPTURE,
        RecordingManager.State.LAUNCH_FAILED ->
          CaptureEventMetadata.CaptureStage.CAPTURE_STAGE_PREPARE
        RecordingManager.State.CAPTURE_IN_PROGRESS ->
          CaptureEventMetadata.CaptureStage.CAPTURE_STAGE_CAPTURE_IN_PROGRESS
        RecordingManager.State.RETRIEVING_TRACE ->
          CaptureEventMetadata.CaptureStage.CAPTURE_STAGE_PULL
        RecordingManager.State.CLEANUP_IN_PROGRESS ->
          CaptureEventMetadata.CaptureStage.CAPTURE_STAGE_CLEANUP
        RecordingManager.State.FINISHED ->
          CaptureEventMetadata.CaptureStage.CAPTURE_STAGE_UNKNOWN
      }
  }
}
