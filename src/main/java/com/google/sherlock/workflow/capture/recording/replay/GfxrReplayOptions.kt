package com.google.sherlock.workflow.capture.recording.replay

import com.google.sherlock.register.Device
import com.google.sherlock.workflow.capture.recording.replay.benchmarking.BenchmarkTask
import java.io.File
import java.nio.file.Path

/**
 * Option to specify the parameters for replay GFXR trace and replay.
 *
 * This defines the options to replay GFXR capture, and the downstream information that's need to
 * be processed after replay (e.g. post replay steps, benchmarking).
 *
 * @param hostCapture Original full GFXR capture.
 * @param replayAppOptions Configuration for replay-app initialization.
 * @param frameScreenshot Whether to enable frame screenshot.
 * @param tasks List of post-replay ReplayTasks.
 * @param retrieveTraceHook Callback to fetch replay trace based on given result file and device.
 */
data class GfxrReplayOptions(
  val hostCapture: Path,
  val replayAppOptions: ReplayAppOptions,
  val frameScreenshot: Boolean = false,
  val tasks: List<ReplayTask> = emptyList(),
  val retrieveTraceHook: suspend (File, Device) -> File,
) {
  /**
   * Defaults give a warmed-up, offscreen replay with frameRepeats 0, no extra parameters, no
   * render pass barrier, a 1000 ms first-frame wait and no sleep around GPU frames. Callers
   * override only the fields that differ.
   */
  data class ReplayAppOptions(
    val frameWarmUp: Boolean = true,
    val frameRepeats: Int = 0,
    val extraParameters: String = "",
    val renderPassBarrier: Boolean = false,
    val firstFrameWaitMs: Int = 1000,
    val offscreen: Boolean = true,
    val sleepAroundGpuFrameMs: Int = 0,
  )

  /**
   * Whether the current replay options include benchmarking tasks, depending on the types of
   * incoming post-replay tasks.
   */
  fun includesBenchmark(): Boolean = tasks.any { it is BenchmarkTask }
}
