/*
 * Feeds hand-made samples to FrameTimingStatisticsProcessor and RenderStageTimeStatisticsProcessor
 * and checks which samples each one drops and what averages remain. The helpers frame and stages
 * build samples with defaults that pass every filter. Each sample then changes one field to
 * trigger one rule.
 */
package com.google.sherlock.frame.benchmark

import com.google.sherlock.frame.benchmark.RenderStageTimeAnalyzer.RenderStageTiming
import kotlin.test.assertEquals
import org.junit.Test

/** The filtering rules of the frame timing and render-stage statistics. */
class StatisticsProcessorsTest {
  /**
   * The second field is fixed at 10 and the third is activeNs + 10. Only the active duration, the
   * SurfaceFlinger event count and the GPU frequencies vary.
   */
  private fun frame(activeNs: Long, sfEvents: Long = 0, freqs: List<Long> = listOf(1000)) =
    FrameTimingAnalyzer.Sample(activeNs, 10, activeNs + 10, sfEvents, freqs)

  @Test
  fun frameTimingDropsWarmUpFramesSurfaceFlingerFramesAndThrottledGpuFrames() {
    val samples =
      listOf(frame(999), frame(999), frame(999)) + // warm-up, dropped whatever they hold
        listOf(frame(100), frame(200), frame(300, sfEvents = 1), frame(400, freqs = listOf(997)), frame(500, freqs = listOf(998)))
    val result = FrameTimingStatisticsProcessor.process(samples)
    // 997 is more than 0.2% below the maximum 1000, 998 is within it.
    assertEquals(listOf(5, 3, 1, 1), listOf(result.totalSamplesCount, result.usedSamplesCount, result.filteredBySurfaceFlingerEvents, result.filteredByGpuFrequency))
    // (100 + 200 + 500) / 3 = 800 / 3.
    assertEquals(800.0 / 3, result.activeDurationNs.average, 1e-9)
  }

  /**
   * One RenderStageTiming per type, all with the same duration, an empty second field and a
   * frequency of 1000.
   */
  private fun stages(vararg types: RenderStageType, durationNs: Long = 10, sfEvents: Long = 0) =
    RenderStageTimeAnalyzer.Sample(types.map { RenderStageTiming(it, "", durationNs, listOf(1000)) }, sfEvents)

  @Test
  fun renderStagesKeepFramesOfTheMostCommonShapeOnly() {
    val pass = RenderStageType.RENDER_PASS
    val compute = RenderStageType.COMPUTE
    // (pass, compute) appears three times, so it is the kept shape. (compute, pass) has the right
    // count in the wrong order, and (pass) has the wrong count.
    val samples =
      listOf(
        stages(pass, compute, durationNs = 10),
        stages(pass, compute, durationNs = 30),
        stages(pass, compute, sfEvents = 2),
        stages(compute, pass),
        stages(pass),
      )
    val result = RenderStageTimeStatisticsProcessor.process(samples)
    // Of the three matching samples, the one with SurfaceFlinger events is dropped, leaving two
    // used.
    assertEquals(listOf(5, 2, 1, 1, 1), with(result) { listOf(totalSamplesCount, usedSamplesCount, filteredBySurfaceFlingerEvents, filteredByWrongRenderStageCount, filteredByWrongRenderStageType) })
    assertEquals(listOf(pass, compute), result.renderStagesEstimatedDuration.map { it.type })
    // The first stage's average comes from 10 and 30, which gives 20.
    assertEquals(20.0, result.renderStagesEstimatedDuration[0].durationNs.average)
  }
}
