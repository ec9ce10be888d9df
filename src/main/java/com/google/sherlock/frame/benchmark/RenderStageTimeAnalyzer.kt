/*
 * Opens a trace, loads per-frame render stages and per-track GPU frequencies in parallel, fetches
 * SurfaceFlinger events meanwhile, then builds one Sample for each non-empty frame. Each stage's
 * merged busy intervals give both its duration and the window over which each frequency track is
 * averaged. The frame's bounding interval decides which SurfaceFlinger events it counts.
 */
package com.google.sherlock.frame.benchmark

import com.android.tools.sherlock.common.perfetto.PerfettoClientExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable

/** Analyzes Perfetto traces to extract the timing of each render stage of each frame. */
object RenderStageTimeAnalyzer {

  /** One frame: its render stages in order and the SurfaceFlinger events during it. */
  @Serializable
  data class Sample(
    val renderStages: List<RenderStageTiming>,
    val surfaceFlingerEventsNumber: Long,
  )

  /**
   * One render stage: the time its parts kept the GPU busy and the GPU frequency of each track,
   * averaged over that time.
   */
  @Serializable
  data class RenderStageTiming(
    val type: RenderStageType,
    val debugName: String,
    val durationNs: Long,
    val gpuFrequencies: List<Long> = emptyList(),
  )

  suspend fun analyze(perfettoFilename: String): List<Sample> {
    val (renderStagesPerFrame, surfaceFlingerEvents, gpuFrequenciesByTrack) =
      PerfettoClientExecutor.run(perfettoFilename) { client, capture ->
        coroutineScope {
          val renderStagesAsync = async { RenderStagesUtils.getPerFrameRenderStages(client, capture) }
          val gpuFreqsAsync = async { GpuFrequenciesUtils.getGpuFrequencies(client, capture) }
          val surfaceFlingerEvents = SurfaceFlingerUtils.getSurfaceFlingerEvents(client, capture)
          Triple(renderStagesAsync.await(), surfaceFlingerEvents, gpuFreqsAsync.await())
        }
      }
    return withContext(Dispatchers.Default) {
      // Empty frames are dropped; the counts and the samples share this filtered indexing.
      val frames = renderStagesPerFrame.filter { it.isNotEmpty() }
      val surfaceFlingerCounts =
        SurfaceFlingerUtils.getSurfaceFlingerEventsCount(surfaceFlingerEvents, frames.map { RenderStagesUtils.getBoundingInterval(it) })
      frames.mapIndexed { index, stages ->
        // Each stage's busy time is the union of its parts, so nested detail parts count once.
        val intervals = stages.map { RenderStagesUtils.mergeIntervals(listOf(it)) }
        // Read below as frequencies[stageIndex], so it is taken to hold one list per stage, in
        // stage order.
        val frequencies = GpuFrequenciesUtils.calculateAverageGpuFrequencies(gpuFrequenciesByTrack, intervals)
        // durationNs sums last - first over a stage's merged intervals; e.g. parts 100..300 and
        // 250..400 merge to 100..400, which gives 300 ns.
        Sample(
          renderStages =
            stages.mapIndexed { stageIndex, stage ->
              RenderStageTiming(
                type = stage.type,
                debugName = stage.debugName,
                durationNs = intervals[stageIndex].sumOf { it.last - it.first },
                gpuFrequencies = frequencies[stageIndex],
              )
            },
          surfaceFlingerEventsNumber = surfaceFlingerCounts[index],
        )
      }
    }
  }
}
