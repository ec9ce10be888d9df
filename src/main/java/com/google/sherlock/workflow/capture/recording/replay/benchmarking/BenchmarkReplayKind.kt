/*
 * Defines the benchmark replays. Each kind fixes how many times the frame repeats and whether
 * render passes are separated by a barrier. All of them share one retrieval hook: the trace the
 * replay writes at TRACE_PATH_ON_DEVICE is pulled into the local output directory under a file
 * name built from the kind's shortName. entries gives every kind in a fixed order, which
 * GfxrReplayKind.simpleReplays appends after the screenshot and RenderDoc kinds.
 */
package com.google.sherlock.workflow.capture.recording.replay.benchmarking

import com.google.sherlock.deviceconnection.connection
import com.google.sherlock.workflow.capture.recording.replay.DefaultReplayUtils
import com.google.sherlock.workflow.capture.recording.replay.GfxrReplayKind
import com.google.sherlock.workflow.capture.recording.replay.GfxrReplayOptions.ReplayAppOptions
import java.io.File

/**
 * A replay that records a Perfetto trace while the frame is replayed [ReplayAppOptions.frameRepeats]
 * times (see [BenchmarkTask.getTasksForReplayKind] for what each kind records); the trace is pulled
 * next to the capture as [DefaultReplayUtils.benchmarkResultFileName].
 */
sealed class BenchmarkReplayKind(displayName: String, shortName: String, replayAppOptions: ReplayAppOptions) :
  GfxrReplayKind(
    displayName,
    shortName,
    replayAppOptions = replayAppOptions,
    retrieveTraceHook = { localOutputDir, device ->
      File(localOutputDir, DefaultReplayUtils.benchmarkResultFileName(shortName)).also {
        // Every kind reads the same device path. Only the local file name differs between kinds,
        // through shortName.
        device.connection().pullFile(TRACE_PATH_ON_DEVICE, it.toPath())
      }
    },
  ) {
  // Timeline kinds repeat the frame 10 times; the frame and render-pass kinds below repeat it 100
  // times.
  object BenchmarkTimeline : BenchmarkReplayKind("Benchmark: GPU timeline", "timeline", ReplayAppOptions(frameRepeats = 10))

  // Same repeat count as the plain timeline, with renderPassBarrier on.
  object BenchmarkTimelineSequential :
    BenchmarkReplayKind("Benchmark: sequential GPU timeline", "timeline_sequential", ReplayAppOptions(frameRepeats = 10, renderPassBarrier = true))

  // 100 repeats with no barrier, the same as the frame GPU counters kind below.
  object BenchmarkFrameTiming : BenchmarkReplayKind("Benchmark: frame timing", "frame_timing", ReplayAppOptions(frameRepeats = 100))

  object BenchmarkFrameGpuCounters : BenchmarkReplayKind("Benchmark: frame GPU counters", "frame_gpu_counters", ReplayAppOptions(frameRepeats = 100))

  // Both render-pass kinds use 100 repeats with renderPassBarrier on.
  object BenchmarkRenderPassTiming :
    BenchmarkReplayKind("Benchmark: render pass timing", "render_pass_timing", ReplayAppOptions(frameRepeats = 100, renderPassBarrier = true))

  object BenchmarkRenderPassGpuCounters :
    BenchmarkReplayKind("Benchmark: render pass GPU counters", "render_pass_gpu_counters", ReplayAppOptions(frameRepeats = 100, renderPassBarrier = true))

  companion object {
    /** Where the replay records the benchmark trace on the device. */
    const val TRACE_PATH_ON_DEVICE = "/data/misc/perfetto-traces/sherlock.perfetto"

    /**
     * Built on first read, so the objects are only referenced once they are needed. This order is
     * the order in which the kinds are listed after FrameScreenshot and RenderDoc.
     */
    val entries: List<BenchmarkReplayKind> by lazy {
      listOf(
        BenchmarkTimeline,
        BenchmarkTimelineSequential,
        BenchmarkFrameTiming,
        BenchmarkFrameGpuCounters,
        BenchmarkRenderPassTiming,
        BenchmarkRenderPassGpuCounters,
      )
    }
  }
}
