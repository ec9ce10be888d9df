/*
 * Finds a connected Android device by id and replays a host-side GFXR capture on it through a
 * recording manager. replayCapture awaits device setup, then an app-startup trace capture written
 * into the capture file's folder, and disposes the manager whether or not these steps succeed.
 */
package com.google.sherlock.workflow.capture.recording.replay

import com.google.sherlock.register.AndroidDeviceManager
import com.google.sherlock.register.Device
import com.google.sherlock.workflow.capture.recording.RecordingManagerService
import com.google.sherlock.workflow.capture.recording.StatefulRecordingManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.application
import java.io.File
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.withTimeout

object DefaultReplayUtils : ReplayCaptureUtils {

  override suspend fun getDevice(deviceId: String, scope: CoroutineScope): Device? {
    val deviceManager = application.getService(AndroidDeviceManager::class.java)

    // Waits until a device with the given id shows up in the device list
    return withTimeout(30.seconds) {
      // mapNotNull drops device lists without a match, so first() suspends until the id appears;
      // after 30 seconds withTimeout throws instead of returning null.
      deviceManager.devices.mapNotNull { devices -> devices.firstOrNull { it.id == deviceId } }.first()
    }
  }

  override suspend fun replayCapture(
    device: Device,
    hostCapture: Path,
    replayKind: GfxrReplayKind,
    validate: Boolean,
  ): File {
    val options = GfxrReplayOptions.forKind(hostCapture = hostCapture, replayKind, validate)
    val manager = application.getService(RecordingManagerService::class.java).getGfxrReplayManager(device, options)
      as StatefulRecordingManager

    try {
      // Setup must finish before capture, since the manager enforces step order through its state.
      manager.setUpDevice().await()
      val tempDir = hostCapture.parent.toFile()
      val result = manager.captureAppStartupTrace(tempDir).await()
      // Asynchronous refresh lets the IDE's virtual file system notice the newly written trace.
      LocalFileSystem.getInstance().refresh(true)
      return result
    } finally {
      manager.dispose()
    }
  }
}
