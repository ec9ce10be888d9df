/*
 * Turns a Perfetto trace into one timing sample per rendered frame. Render stages and GPU
 * frequency events are fetched concurrently inside the trace session, while SurfaceFlinger
 * draw-frame timestamps are read on the calling coroutine. All three results are then combined on
 * the default dispatcher. Each frame's samples depend only on its own stages plus the shared event
 * timeline and frequency map.
 */
package com.google.sherlock.frame.benchmark

import com.android.tools.sherlock.common.perfetto.PerfettoClientExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable

/** Analyzes Perfetto traces to extract frame timing samples. */
object FrameTimingAnalyzer {

  /**
   * idleDurationNs is always totalDurationNs minus activeDurationNs, and both are measured from
   * the earliest stage start to the latest stage end.
   */
  @Serializable
  data class Sample(
    val activeDurationNs: Long,
    val idleDurationNs: Long,
    val totalDurationNs: Long,
    val surfaceFlingerEventsNumber: Long,
    val gpuFrequenciesHz: List<Long> = emptyList(),
  )

  suspend fun analyze(perfettoFilename: String): List<Sample> {
    val (renderStagesPerFrame, surfaceFlingerEvents, gpuFrequenciesByTrack) =
      PerfettoClientExecutor.run(perfettoFilename) { client, capture ->
        coroutineScope {
          // Both async jobs run within coroutineScope, so a failure in one cancels the other and
          // the run call.
          val renderStagesAsync = async { RenderStagesUtils.getPerFrameRenderStages(client, capture) }
          val gpuFreqsAsync = async { GpuFrequenciesUtils.getGpuFrequencies(client, capture) }
          val surfaceFlingerEvents: LongArray =
            AtraceUtils.getSurfaceFlingerDrawFrameEventsTimeline(client, capture)
          Triple(renderStagesAsync.await(), surfaceFlingerEvents, gpuFreqsAsync.await())
        }
      }
    return withContext(Dispatchers.Default) {
      analyzeFrames(
        renderStagesPerFrame,
        gpuFrequenciesByTrack,
        surfaceFlingerEvents,
      )
    }
  }

  /**
   * Empty frames are dropped first because minOf and maxOf throw on an empty list.
   */
  private fun analyzeFrames(
    renderStagesPerFrame: List<List<RenderStage>>,
    gpuFrequenciesByTrack: Map<Long, List<GpuFrequenciesUtils.GpuFreqEvent>>,
    surfaceFlingerEvents: LongArray,
  ): List<Sample> =
    renderStagesPerFrame
      .filter { it.isNotEmpty() }
      .map { stages -> analyzeFrame(stages, gpuFrequenciesByTrack, surfaceFlingerEvents) }

  private fun analyzeFrame(
    stages: List<RenderStage>,
    gpuFrequenciesByTrack: Map<Long, List<GpuFrequenciesUtils.GpuFreqEvent>>,
    surfaceFlingerEvents: LongArray,
  ): Sample {
    val frameStartNs = stages.minOf { it.startNs }
    val frameEndNs = stages.maxOf { it.endNs }
    val totalDurationNs = frameEndNs - frameStartNs

    // Active time is the union of all stage intervals, so overlapping stages are counted once.
    var activeDurationNs = 0L
    // Starting at Long.MIN_VALUE lets the first stage count in full; coveredUntilNs only grows,
    // since it is set only when endNs exceeds it.
    var coveredUntilNs = Long.MIN_VALUE
    for (stage in stages.sortedBy { it.startNs }) {
      val fromNs = maxOf(stage.startNs, coveredUntilNs)
      // Example: stages 0–10, 5–20 and 30–40 add 10, 10 and 10, so active is 30 and idle is 10.
      if (stage.endNs > fromNs) {
        activeDurationNs += stage.endNs - fromNs
        coveredUntilNs = stage.endNs
      }
    }

    // Tracks with no event at or before the frame start yield null and are left out.
    return Sample(
      activeDurationNs = activeDurationNs,
      idleDurationNs = totalDurationNs - activeDurationNs,
      totalDurationNs = totalDurationNs,
      surfaceFlingerEventsNumber =
        surfaceFlingerEvents.count { it in frameStartNs..frameEndNs }.toLong(),
      // Frequency in effect on each GPU track when the frame started.
      gpuFrequenciesHz =
        gpuFrequenciesByTrack.values.mapNotNull { events ->
          events.lastOrNull { it.ts <= frameStartNs }?.freq
        },
    )
  }
}
