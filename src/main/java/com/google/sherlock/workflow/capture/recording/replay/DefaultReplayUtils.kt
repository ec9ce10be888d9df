/*
 * Finds a connected device by id and replays a GFXR capture on it. getDevice waits up to 30
 * seconds for the device to appear in the device manager's flow and finish initializing.
 * replayCapture builds an ordered task list and wraps it in replay options. It then gets a replay
 * manager from the recording service, runs device setup, activity start and trace capture in
 * sequence, and disposes the manager in a finally block.
 */
package com.google.sherlock.workflow.capture.recording.replay

import com.google.sherlock.common.CombinedProgressState
import com.google.sherlock.common.awaitFirstState
import com.google.sherlock.register.AndroidDeviceManager
import com.google.sherlock.register.Device
import com.google.sherlock.workflow.capture.recording.RecordingManagerService
import com.google.sherlock.workflow.capture.recording.StatefulRecordingManager
import com.google.sherlock.workflow.capture.recording.replay.benchmarking.BenchmarkReplayKind
import com.google.sherlock.workflow.capture.recording.replay.benchmarking.BenchmarkTask
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.application
import java.io.File
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull

/**
 * Default implementation of [ReplayCaptureUtils]
 */
object DefaultReplayUtils : ReplayCaptureUtils {

  override suspend fun getDevice(deviceId: String, scope: CoroutineScope): Device {
    val deviceRegister = application.getService(AndroidDeviceManager::class.java)
    // The single timeout covers both finding the device and waiting for its initialization, so a
    // slow initialization counts against the same 30 seconds.
    return withTimeout(30.seconds) {
      // mapNotNull drops device lists that lack the id, so first() suspends until a list
      // containing the matching device is emitted.
      val device = deviceRegister.devicesFlow
        .mapNotNull { it.firstOrNull { device -> device.id == deviceId } }
        .first().also {
          // wait until the device's initialization progress has reached Success
          it.initializationProgress.combinedProgress.awaitFirstState(CombinedProgressState.ProgressState.Success)
        }
      device
    }
  }

  override suspend fun replayCapture(
    device: Device,
    hostCapture: Path,
    replayKind: GfxrReplayKind,
    validate: Boolean,
  ): File {
    // Order matters: benchmark tasks come first, then the kind's own tasks, with the validation
    // layer appended last only when validate is true.
    val tasks = buildList<ReplayTask> {
      if (replayKind is BenchmarkReplayKind) {
        addAll(BenchmarkTask.Companion.getTasksForReplayKind(replayKind))
      }
      addAll(replayKind.tasks)
      if (validate) {
        add(ReplayTask.ValidationLayer())
       }
    }

    // The third argument is true only for the FrameScreenshot kind.
    val options = GfxrReplayOptions(
      hostCapture,
      replayKind.replayAppOptions,
      replayKind == GfxrReplayKind.FrameScreenshot,
      tasks,
      replayKind.retrieveTraceHook,
      )

    val recordingManagerService = application.getService(RecordingManagerService::class.java)

    val gfxrReplayManager =
      recordingManagerService.getGfxrReplayManager(device, options) as StatefulRecordingManager
    try {
      // Each step is awaited before the next, so the activity starts only after device setup
      // completes.
      gfxrReplayManager.setUpDevice().await()
      gfxrReplayManager.startActivity().await()
      val hostCaptureFolder = hostCapture.parent.toFile()
      // The trace is captured into the capture file's parent folder, and the asynchronous refresh
      // lets the IDE see the new files.
      return gfxrReplayManager
        .captureTrace(hostCaptureFolder)
        .await().also { LocalFileSystem.getInstance().refresh(true) }
    } finally {
      // Disposal runs whether the replay steps succeed or throw.
      gfxrReplayManager.dispose()
    }
  }
}
