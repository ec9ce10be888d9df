/*
 * Drives a recording dialog by merging the recording manager's state, an elapsed-time ticker, the
 * first recorded error and a stop-request flag into one StateFlow of text, button and progress for
 * the UI. initialize sets up the device and launches the app. It then starts the trace at once,
 * after a delay, or waits for the Start button, depending on the start trigger. startTrace
 * captures into the target directory while a timer updates the elapsed time. When the manager
 * reaches FINISHED, it calls onFinish and opens the trace file in an editor.
 */
package com.google.sherlock.workflow.capture.recording.ui

import com.android.tools.profiler.core.CaptureOptions
import com.google.sherlock.common.awaitFirstState
import com.google.sherlock.common.combineToStateFlow
import com.google.sherlock.utils.VfsUtils
import com.google.sherlock.workflow.capture.recording.RecordingManager
import com.google.sherlock.workflow.capture.recording.ui.RecordingInProgressDialogModel.ProgressInfo.DeterminateProgress
import com.google.sherlock.workflow.capture.recording.ui.RecordingInProgressDialogModel.ProgressInfo.IndeterminateProgress
import com.google.sherlock.workflow.capture.recording.ui.RecordingInProgressDialogModel.ProgressInfo.NotStarted
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.getApplication
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

/**
 * Model for the recording dialog, managing the UI state and interaction with a [RecordingManager]
 * Once the manager's state is [RecordingManager.State.FINISHED],
 * this dialog should dismiss itself and dispose of the manager.
 */
class RecordingInProgressDialogModel(
  private val project: Project,
  private val recordingManager: RecordingManager,
  private val startTrigger: CaptureOptions.StartTrigger,
  private val endTrigger: CaptureOptions.EndTrigger,
  private val onFinish: () -> Unit,
  private val onCancel: () -> Unit,
  private val scope: CoroutineScope,
  private val resultTargetDir: File = VfsUtils.defaultTraceDir(project).toNioPath().toFile(),
) : Disposable {

  /**
   * Progress shapes the dialog can show: not started, a spinner with optional elapsed time, or a
   * bar toward a known target.
   */
  sealed class ProgressInfo {
    /** The recording has not started yet. */
    object NotStarted : ProgressInfo()

    /** An indeterminate progress indicator, optionally carrying the [timeElapsed] so far. */
    @OptIn(ExperimentalTime::class)
    data class IndeterminateProgress(val timeElapsed: Duration? = null) : ProgressInfo()

    /** A progress indicator with a known amount of time until the recording is complete. */
    data class DeterminateProgress(val timeElapsed: Duration, val target: Duration) :
      ProgressInfo() {
      /**
       * Duration divided by Duration gives a Double ratio, so 15s elapsed of a 60s target gives
       * 0.25. The value is not clamped, so it can pass 1 if the timer outlives the target.
       */
      val progress = (timeElapsed / target).toFloat()
    }
  }

  /**
   * A null buttonText means no button is shown. A null progress is used only for the error state.
   */
  data class ControlsUiState(
    val text: String,
    val buttonText: String?,
    val progress: ProgressInfo?,
    val buttonEnabled: Boolean = true,
    val onButtonClick: () -> Unit = {},
  )

  /**
   * Written every 200ms by trackTimeSinceRecordingStart while a capture coroutine is running.
   */
  @OptIn(ExperimentalTime::class)
  private val timeElapsedSinceRecordingStart = MutableStateFlow(Duration.ZERO)
  /**
   * Keeps only the first failure: both catch blocks use compareAndSet(null, e), so later errors
   * never overwrite it.
   */
  private val traceException: MutableStateFlow<Exception?> = MutableStateFlow(null)
  /**
   * Set once by stopRecording and used to disable the Stop/Cancel button after a stop request.
   */
  private val stopRequestedState: MutableStateFlow<Boolean> = MutableStateFlow(false)

  /**
   * Recomputed whenever any of the four inputs changes, so the elapsed-time ticker alone refreshes
   * the progress display several times a second.
   */
  val uiState: StateFlow<ControlsUiState> =
    combineToStateFlow(
      recordingManager.state,
      timeElapsedSinceRecordingStart,
      traceException,
      stopRequestedState,
      scope = scope,
    ) { state, timeElapsed, exception, stopRequested ->
      when (state) {
        RecordingManager.State.READY_FOR_SETUP -> ControlsUiState("Awaiting setup start", null, IndeterminateProgress())
        RecordingManager.State.SETTING_UP_DEVICE -> ControlsUiState("Setting up device", null, IndeterminateProgress())
        // Only a manual start trigger shows a Start button, and that button calls startTrace.
        // Other triggers are started by initialize.
        RecordingManager.State.READY_FOR_CAPTURE ->
          if (startTrigger is CaptureOptions.StartTrigger.Manual) {
            ControlsUiState("Device ready for recording", "Start", NotStarted, onButtonClick = {
              startTrace()
            })
          } else {
            ControlsUiState("Waiting to start recording", null, IndeterminateProgress())
          }
        RecordingManager.State.CAPTURE_IN_PROGRESS -> {
          val progressInfo =
            if (endTrigger is CaptureOptions.EndTrigger.AfterDuration) {
              // Converts the java.time duration's seconds and nanos into a Kotlin Duration. For
              // example, 1.5s becomes 1s plus 500000000ns.
              val duration = endTrigger.duration
              DeterminateProgress(
                timeElapsed,
                duration.seconds.toDuration(DurationUnit.SECONDS) + duration.nano.toDuration(DurationUnit.NANOSECONDS)
              )
            } else {
              IndeterminateProgress(timeElapsed)
            }
          // With a manual end trigger, the button stops the recording. Otherwise it cancels
          // through onCancel.
          ControlsUiState(
            "Recording in progress",
            buttonText = if (endTrigger is CaptureOptions.EndTrigger.Manual) "Stop" else "Cancel",
            progressInfo,
            buttonEnabled = !stopRequested,
            onButtonClick = { if (endTrigger is CaptureOptions.EndTrigger.Manual) stopRecording() else onCancel() },
          )
        }
        RecordingManager.State.LAUNCH_FAILED -> ControlsUiState("App failed to launch", null, IndeterminateProgress())
        RecordingManager.State.RETRIEVING_TRACE -> ControlsUiState("Retrieving trace", null, IndeterminateProgress())
        RecordingManager.State.CLEANUP_IN_PROGRESS -> ControlsUiState("Cleaning up device", null, IndeterminateProgress())
        RecordingManager.State.FINISHED -> {
          // A stored error is shown only once the manager reaches FINISHED. Earlier states keep
          // their normal text even if an error has already been recorded.
          if (exception != null) ControlsUiState("Error: ${exception.message}", null, null)
          else ControlsUiState("Recording finished - Pulling data", null, IndeterminateProgress())
        }
      }
    }

  /**
   * Call this once to begin: device setup must finish before the activity starts, and the start
   * trigger is handled only after that.
   */
  fun initialize() {
    scope.launch {
      try {
        recordingManager.setUpDevice().await()
        recordingManager.startActivity().await()
        when (val trigger = startTrigger) {
          is CaptureOptions.StartTrigger.OnStartup -> startTrace()
          is CaptureOptions.StartTrigger.OnStartupWithDelay -> {
            delay(trigger.delay.toMillis())
            startTrace()
          }
          is CaptureOptions.StartTrigger.Manual -> {}
        }
        // Awaited after the trace may have started, so a launch failure is still caught and
        // recorded as the error.
        recordingManager.awaitLaunch().await()
      } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being recorded as a trace
        // error.
        throw e
      } catch (e: Exception) {
        traceException.compareAndSet(null, e)
      }
    }
  }

  fun startTrace() {
    scope.launch {
      // A child of this coroutine, so the finally block cancels it once captureTrace finishes or
      // fails.
      val timerJob = launch { trackTimeSinceRecordingStart() }
      try {
        val traceResult = recordingManager.captureTrace(resultTargetDir).await()
        // Launched on the outer scope, not as a child, so the timer stops right after capture
        // while this wait for FINISHED continues on its own.
        scope.launch {
          recordingManager.state.awaitFirstState(RecordingManager.State.FINISHED)
          onFinish()
          // Refreshing makes the newly written file visible to the virtual file system. The
          // double-bang throws if the file still cannot be found.
          val traceFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(traceResult)!!
          // Synchronous (asynchronous = false), recursive refresh of the folder holding the trace.
          traceFile.parent?.refresh(false, true)
          // Opening an editor is posted to the application's event thread through invokeLater.
          getApplication().invokeLater {
            FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, traceFile), true)
          }
        }
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        traceException.compareAndSet(null, e)
      } finally {
        timerJob.cancel()
      }
    }
  }

  @OptIn(ExperimentalTime::class)
  private suspend fun trackTimeSinceRecordingStart() {
    val startTime = Clock.System.now()
    while (true) {
      delay(200.milliseconds)
      // Elapsed time is measured as wall-clock now minus the start instant.
      timeElapsedSinceRecordingStart.value = Clock.System.now() - startTime
    }
  }

  fun stopRecording() {
    // The compare-and-set lets only the first request through, so repeated clicks call stop on the
    // manager at most once.
    if (stopRequestedState.compareAndSet(expect = false, update = true)) {
      recordingManager.stop()
    }
  }

  override fun dispose() {
    // Disposing this model disposes the recording manager through Disposer.
    Disposer.dispose(recordingManager)
  }
}
