package com.google.sherlock.workflow.capture.recording.replay

import com.google.sherlock.register.Device
import java.io.File
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

/** Finds the device of a capture and replays the capture on it. */
interface ReplayCaptureUtils {
  /** The initialized device with [deviceId], once it is connected. */
  suspend fun getDevice(deviceId: String, scope: CoroutineScope): Device

  /**
   * Replays [hostCapture] on [device] as [replayKind] (under the validation layer when [validate])
   * and returns the result the replay leaves.
   */
  suspend fun replayCapture(device: Device, hostCapture: Path, replayKind: GfxrReplayKind, validate: Boolean = false): File

  /** Replays [hostCapture] on [device] as a replay kind of the profiler library. */
  suspend fun replayCapture(device: Device, hostCapture: Path, replayKind: com.android.tools.profiler.tasks.frame.replay.GfxrReplayKind): File =
    replayCapture(device, hostCapture, GfxrReplayKind.of(replayKind, hostCapture))

  /** The name of the trace a benchmark replay of the kind [shortName] leaves. */
  fun benchmarkResultFileName(shortName: String) = "benchmark_$shortName.perfetto-trace"
}
