package com.google.sherlock.workflow.capture.recording

import com.android.tools.profiler.tasks.frame.FrameProfilerCaptureOptions
import com.android.tools.profiler.tasks.system.SystemProfilerCaptureOptions
import com.google.common.collect.Sets
import com.google.sherlock.common.awaitFirstState
import com.google.sherlock.register.Device
import com.google.sherlock.workflow.capture.recording.replay.GfxrReplayOptions
import com.intellij.openapi.components.Service
import com.intellij.util.application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Creates [RecordingManager] instances for given [Device]s. Ensures only one
 * [RecordingManager] is allocated to each [Device].
 */
@Service(Service.Level.APP)
class RecordingManagerService(val scope: CoroutineScope) {
  /**
   * [Set] of [Device.id] keys that have an active Recording.
   */
  private val devicesWithActiveRecording: MutableSet<String> = Sets.newConcurrentHashSet()

  /**
   * Returns a [RecordingManager] for a GFXR capture on the given [Device].
   *
   * @param device Device to connect the recording to.
   * @param options Options to be applied to the recording capture stat.
   */
  fun getGfxrRecordingManager(device: Device, options: FrameProfilerCaptureOptions): RecordingManager =
    getRecordingManager(device) {
      StatefulRecordingManager(
        application.getService(RecordingHelperFactory::class.java).createGfxrRecordingHelper(device, options, scope),
        scope,
      )
    }

  /**
   * Returns a [RecordingManager] for a Perfetto capture on the given [device].
   *
   * @param device Device to connect the recording to.
   * @param options Options to be applied to the recording capture stat.
   */
  fun getPerfettoRecordingManager(device: Device, options: SystemProfilerCaptureOptions): RecordingManager =
    getRecordingManager(device) {
      StatefulRecordingManager(
        application.getService(RecordingHelperFactory::class.java).createPerfettoHelper(device, options, scope),
        scope,
      )
    }

  /**
   * Returns a [RecordingManager] to play a GFXR Replay on a given
   * [device] with given [options].
   *
   * If no RecordingManager can be allocated for a given device before `30 seconds`
   * a `TimeoutCancellationException` will be thrown.
   *
   * @param device Device to connect the recording to.
   * @param options Options to configure the GFXR Replay.
   */
  suspend fun getGfxrReplayManager(device: Device, options: GfxrReplayOptions): RecordingManager =
    withTimeout(30.seconds) {
      // The recording getters fail at once when the device is busy. Replay instead waits for the
      // device's slot to be released.
      waitAndCreateRecordingManager(device) {
        StatefulRecordingManager(
          application.getService(RecordingHelperFactory::class.java).createGfxrReplayHelper(device, options, scope),
          scope,
        )
      }
    }

  private fun <T : RecordingManager> getRecordingManager(
    device: Device,
    createRecordingManager: () -> T,
  ): T {
    // Blank ids are rejected with IllegalArgumentException before any slot is taken.
    require(device.id.isNotBlank())
    // add returns false when the id is already present. A second allocation for the same device
    // then fails with IllegalStateException until the first manager finishes.
    check(devicesWithActiveRecording.add(device.id)) {
      "Device ${device.id} already has a recording manager allocated"
    }
    val manager = try {
      createRecordingManager()
    } catch (e: Throwable) {
      devicesWithActiveRecording.remove(device.id)
      throw e
    }
    return manager.apply {
      // Once created, the slot is freed only when the manager reaches FINISHED. A manager that never finishes
      // keeps its device blocked.
      scope.launch {
        state.awaitFirstState(RecordingManager.State.FINISHED)
        devicesWithActiveRecording.remove(device.id)
      }
    }
  }

  // Retries every 100 ms until the device's current recording manager is released.
  private suspend fun <T : RecordingManager> waitAndCreateRecordingManager(
    device: Device,
    createRecordingManager: () -> T,
  ): T {
    while (true) {
      try {
        return getRecordingManager(device, createRecordingManager)
      } catch (e: TimeoutCancellationException) {
        // TimeoutCancellationException is itself an Exception. It must be rethrown before the
        // catch below, or the 30-second timeout from getGfxrReplayManager would be swallowed and
        // retried.
        throw e
      } catch (e: Exception) {
        // Any other failure, including the already-allocated check, is retried after the pause.
        delay(100.milliseconds)
      }
    }
  }
}
