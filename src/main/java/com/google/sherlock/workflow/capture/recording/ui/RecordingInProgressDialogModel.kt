/*
 * Drives a dialog that reports a recording's progress by combining the recording manager's state
 * with an elapsed-time counter, the first error seen and a stop-requested flag into one UI state
 * flow. initialize() prepares the device and, depending on the start trigger, either starts the
 * trace itself or waits for the user's Start button. startTrace() captures the trace while a timer
 * runs, then, once the manager reaches FINISHED, calls onFinish and opens the result file in an
 * editor. Disposing the model also disposes the recording manager.
 */
@file:OptIn(ExperimentalTime::class)

package com.google.sherlock.workflow.capture.recording.ui

import com.android.tools.profiler.core.CaptureOptions.EndTrigger
import com.android.tools.profiler.core.CaptureOptions.StartTrigger
import com.google.sherlock.common.awaitFirstState
import com.google.sherlock.common.combineToStateFlow
import com.google.sherlock.utils.VfsUtils
import com.google.sherlock.workflow.capture.recording.RecordingManager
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
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

class RecordingInProgressDialogModel(
  private val project: Project,
  private val recordingManager: RecordingManager,
  private val startTrigger: StartTrigger,
  private val endTrigger: EndTrigger,
  private val onFinish: () -> Unit,
  private val onCancel: () -> Unit,
  private val scope: CoroutineScope,
  private val resultTargetDir: File = VfsUtils.defaultTraceDir(project).toNioPath().toFile(),
) : Disposable {

  /**
   * Refreshed every 200 ms by trackTimeSinceRecordingStart while a capture coroutine runs, and
   * keeps its last value after that timer is cancelled.
   */
  private val timeElapsedSinceRecordingStart = MutableStateFlow(Duration.ZERO)
  /**
   * Holds only the first error, because writers use compareAndSet(null, ...) and later errors are
   * dropped.
   */
  private val traceException = MutableStateFlow<Exception?>(null)
  /**
   * Turns true once, in stopRecording, and then disables the in-progress button.
   */
  private val stopRequestedState = MutableStateFlow(false)

  /**
   * Recomputed whenever any of the four sources changes, and the lambda receives them in the order
   * they are listed.
   */
  val uiState: StateFlow<ControlsUiState> =
    recordingManager.state.combineToStateFlow(
      timeElapsedSinceRecordingStart,
      traceException,
      stopRequestedState,
      scope,
    ) { state, timeElapsed, exception, stopRequested ->
      when (state) {
        RecordingManager.State.READY_FOR_SETUP ->
          ControlsUiState("Awaiting setup start", null, ProgressInfo.IndeterminateProgress())
        RecordingManager.State.SETTING_UP_DEVICE ->
          ControlsUiState("Setting up device", null, ProgressInfo.IndeterminateProgress())
        RecordingManager.State.READY_FOR_CAPTURE -> {
          // Only a manual start offers a Start button, because initialize starts the trace itself
          // for the other triggers.
          when (startTrigger) {
            is StartTrigger.Manual ->
              ControlsUiState(
                "Device ready for recording",
                "Start",
                ProgressInfo.NotStarted,
                onButtonClick = { startTrace() },
              )
            else ->
              ControlsUiState(
                "Waiting to start recording",
                null,
                ProgressInfo.IndeterminateProgress(),
              )
          }
        }
        RecordingManager.State.CAPTURE_IN_PROGRESS -> {
          // With a manual end trigger the button stops the recording, and otherwise it cancels
          // through onCancel. The target is built from the Java duration's seconds and nanos, so 1
          // s plus 500,000,000 ns gives 1.5 s.
          ControlsUiState(
            "Recording in progress",
            when (endTrigger) {
              is EndTrigger.Manual -> "Stop"
              else -> "Cancel"
            },
            when (endTrigger) {
              is EndTrigger.AfterDuration ->
                ProgressInfo.DeterminateProgress(
                  timeElapsed,
                  endTrigger.duration.seconds.seconds + endTrigger.duration.nano.nanoseconds,
                )
              else -> ProgressInfo.IndeterminateProgress(timeElapsed)
            },
            !stopRequested,
            onButtonClick = {
              when (endTrigger) {
                is EndTrigger.Manual -> stopRecording()
                else -> onCancel()
              }
            },
          )
        }
        RecordingManager.State.LAUNCH_FAILED ->
          ControlsUiState("App failed to launch", null, ProgressInfo.IndeterminateProgress())
        RecordingManager.State.RETRIEVING_TRACE ->
          ControlsUiState("Retrieving trace", null, ProgressInfo.IndeterminateProgress())
        RecordingManager.State.CLEANUP_IN_PROGRESS ->
          ControlsUiState("Cleaning up device", null, ProgressInfo.IndeterminateProgress())
        RecordingManager.State.FINISHED ->
          if (exception != null) {
            // An error appears only once the manager reaches FINISHED, and until then the normal
            // state text is shown.
            ControlsUiState("Error: ${exception.message}", null, null)
          } else {
            ControlsUiState(
              "Recording finished - Pulling data",
              null,
              ProgressInfo.IndeterminateProgress(),
            )
          }
      }
    }

  fun initialize() {
    scope
      .launch {
        try {
          // Setup must complete before any start path runs, and a failure here skips starting
          // entirely.
          recordingManager.setUpDevice().await()
          when (startTrigger) {
            // The startup trace launches the app itself; the launch is not awaited here
            is StartTrigger.OnStartup -> startTrace(true)
            is StartTrigger.OnStartupWithDelay -> {
              // With a delayed start, the trace begins the given number of milliseconds after the
              // activity starts, and the launch is awaited only afterwards.
              recordingManager.startActivity().await()
              delay(startTrigger.delay.toMillis())
              startTrace()
              recordingManager.awaitLaunch().await()
            }
            is StartTrigger.Manual -> {
              recordingManager.startActivity().await()
              recordingManager.awaitLaunch().await()
            }
          }
        } catch (exception: CancellationException) {
          // Cancellation is rethrown so that it propagates through the scope instead of being
          // stored as a trace error.
          throw exception
        } catch (exception: Exception) {
          // Keeps an earlier error if one was already stored.
          traceException.compareAndSet(null, exception)
        }
      }
  }

  /**
   * launchApp is true only for the OnStartup trigger, where the startup capture launches the app
   * itself.
   */
  fun startTrace(launchApp: Boolean = false) {
    scope
      .launch {
        // The timer is a child of this coroutine and is cancelled in finally, whether the capture
        // succeeds or fails.
        val timer = launch { trackTimeSinceRecordingStart() }
        try {
          val deferredTraceFile =
            if (launchApp) {
              recordingManager.captureAppStartupTrace(resultTargetDir)
            } else {
              recordingManager.captureTrace(resultTargetDir)
            }
          val resultFile = deferredTraceFile.await()
          // Runs on the outer scope after the file is returned and waits for the manager to report
          // FINISHED before closing through onFinish and opening the file.
          scope.launch {
            // Wait for FINISHED state
            recordingManager.state.awaitFirstState(RecordingManager.State.FINISHED)
            onFinish()
            // Find the trace file in the VFS and open it in an editor
            val resultFileVf = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(resultFile)!!
            // Refresh parent, to include newly added file
            resultFileVf.parent?.refresh(false, true)
            // The editor must be opened on the UI thread, so the call is posted with invokeLater.
            getApplication().invokeLater {
              FileEditorManager.getInstance(project)
                .openTextEditor(OpenFileDescriptor(project, resultFileVf), true)
            }
          }
        } catch (exception: CancellationException) {
          throw exception
        } catch (exception: Exception) {
          traceException.compareAndSet(null, exception)
        } finally {
          timer.cancel()
        }
      }
  }

  data class ControlsUiState(
    val text: String,
    val buttonText: String?,
    val progress: ProgressInfo?,
    val buttonEnabled: Boolean = true,
    val onButtonClick: () -> Unit = {},
  )

  sealed class ProgressInfo {
    object NotStarted : ProgressInfo()

    data class IndeterminateProgress(val timeElapsed: Duration? = null) : ProgressInfo()

    data class DeterminateProgress(val timeElapsed: Duration, val target: Duration) :
      ProgressInfo() {
      /**
       * The fraction of the target that has elapsed, for example 3 s of 10 s gives 0.3, and it
       * goes above 1 if the time passes the target.
       */
      val progress = (timeElapsed / target).toFloat()
    }
  }

  /**
   * Loops until its coroutine is cancelled, and the first update comes after 200 ms.
   */
  private suspend fun trackTimeSinceRecordingStart() {
    val recordingStartTime = Clock.System.now()
    while (true) {
      delay(200.milliseconds)
      timeElapsedSinceRecordingStart.value = Clock.System.now() - recordingStartTime
    }
  }

  fun stopRecording() {
    // compareAndSet makes repeated clicks call stop on the manager only once.
    if (stopRequestedState.compareAndSet(false, true)) {
      recordingManager.stop()
    }
  }

  override fun dispose() {
    // The model owns the manager, so the manager must not be used after this model is disposed.
    Disposer.dispose(recordingManager)
  }
}
