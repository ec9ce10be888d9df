package com.google.sherlock.frame.benchmark

import com.android.tools.sherlock.common.stats.Statistics.ConfidenceLevel
import com.android.tools.sherlock.common.stats.Statistics.EstimatedAverage
import com.android.tools.sherlock.common.stats.Statistics.calculateEstimatedAverage
import kotlinx.serialization.Serializable

/**
 * Processes a list of [RenderStageTimeAnalyzer.Sample] and produces a statistical [Result].
 *
 * A sample represents one frame and all its [RenderStageTimeAnalyzer.RenderStageTiming]
 * information (render stage durations with the related GPU frequencies).
 *
 * Please note that the samples can have different window lengths (numbers of render stages).
 *
 * Once the list of samples is parsed, it first selects a specific window length, checking what is
 * most normal (mode) as the window length. Then three phases are considered:
 *  1. Filtering out samples with SurfaceFlinger events, a different number of render stages or
 *     different render stage types;
 *  2. GPU frequency filtering;
 *  3. From all the remaining measures, the durations will be averaged, together with the average
 *     frequency.
 */
object RenderStageTimeStatisticsProcessor {

  /**
   * It represents the result of a statistical measure of a specific render stage within a frame.
   *
   * @property type its [RenderStageType]
   * @property debugName its debug name (string), as defined in the trace
   * @property durationNs its average duration
   * @property gpuFrequenciesHz the GPU frequencies considered for the computation, stored as
   *   average
   * @property filteredByGpuFrequency number of samples ignored in the measuring because the
   *   relative GPU frequencies didn't match the expected ones
   */
  @Serializable
  data class RenderStageEstimatedDuration(
    val type: RenderStageType,
    val debugName: String,
    val durationNs: EstimatedAverage,
    val gpuFrequenciesHz: List<EstimatedAverage> = emptyList(),
    val filteredByGpuFrequency: Int = 0,
  )

  /**
   * It represents the result of a statistical measure of the chosen window length. Please note that
   * a list of samples could have samples with different window length (render stage information
   * within a frame -see [RenderStageTimeStatisticsProcessor]).
   *
   * In this result, only the most common window length is considered for the measure.
   *
   * @property renderStagesEstimatedDuration Average durations of the render stages, plus the
   *   average GPU frequencies
   * @property totalSamplesCount number of samples before filtering
   * @property usedSamplesCount number of used samples after filtering
   * @property filteredBySurfaceFlingerEvents number of samples filtered because there was a SF event
   *   while rendering it
   * @property filteredByWrongRenderStageCount number of samples filtered because they didn't match
   *   the most common window length
   * @property filteredByWrongRenderStageType number of samples filtered because different render
   *   stages were described within that window length
   */
  @Serializable
  data class Result(
    val renderStagesEstimatedDuration: List<RenderStageEstimatedDuration> = emptyList(),
    val totalSamplesCount: Int = 0,
    val usedSamplesCount: Int = 0,
    val filteredBySurfaceFlingerEvents: Int = 0,
    val filteredByWrongRenderStageCount: Int = 0,
    val filteredByWrongRenderStageType: Int = 0,
  )

  /**
   * Given a list of samples (one frame duration + all its render stages information), output the
   * statistical analysis of the most common length frame window.
   *
   * @param samples The list of samples to analyze
   * @param confidence Desired level of confidence for the output [Result]
   *
   * @return The [Result] containing the most common length frame window
   */
  fun process(
    samples: List<RenderStageTimeAnalyzer.Sample>,
    confidence: ConfidenceLevel = ConfidenceLevel.NINETY_FIVE,
  ): Result {
    // Check what is the most common number of render stages within a frame
    val expectedRenderStagesCount =
      samples.groupingBy { it.renderStages.size }.eachCount().maxByOrNull { it.value }?.key ?: 0
    // Considering only the most common window length, check what are the expected
    // render stages in this window
    val expectedRenderStages =
      samples.firstOrNull { it.renderStages.size == expectedRenderStagesCount }?.renderStages?.map {
        it.type
      } ?: listOf()

    var numFilteredSfEvents = 0
    var numFilteredWrongRenderStageCount = 0
    var numFilteredWrongRenderStageType = 0
    // Select only the samples without SurfaceFlinger events which have the same render stage
    // count and composition as the most common.
    val filteredSamples =
      samples.filter { sample ->
        val isHeavyProcessed = sample.surfaceFlingerEventsNumber != 0L
        // The counters are independent: a sample with SurfaceFlinger events and a wrong stage
        // count is counted in both, so their sum can exceed totalSamplesCount minus
        // usedSamplesCount.
        if (isHeavyProcessed) {
          numFilteredSfEvents++
        }
        val isRightCount = sample.renderStages.size == expectedRenderStagesCount
        if (!isRightCount) {
          numFilteredWrongRenderStageCount++
        }
        // The type comparison runs only when the count matches, so a wrong-count sample is never
        // also counted as a wrong type.
        val isRightComposition =
          isRightCount && sample.renderStages.map { it.type } == expectedRenderStages
        if (isRightCount && !isRightComposition) {
          numFilteredWrongRenderStageType++
        }
        !isHeavyProcessed && isRightComposition
      }
    /**
     * A count of zero means either no samples or a most common window with no render stages;
     * either way there is nothing to average per stage.
     */
    if (filteredSamples.isEmpty() || expectedRenderStagesCount == 0) {
      return Result(
        renderStagesEstimatedDuration = emptyList(),
        totalSamplesCount = samples.size,
        usedSamplesCount = 0,
        filteredBySurfaceFlingerEvents = numFilteredSfEvents,
        filteredByWrongRenderStageCount = numFilteredWrongRenderStageCount,
        filteredByWrongRenderStageType = numFilteredWrongRenderStageType,
      )
    }
    // Calculate the average values for the selected samples
    val estimatedEndToEndDurations =
      (0 until expectedRenderStagesCount).mapTo(ArrayList(expectedRenderStagesCount)) { renderStage
        ->
        // Consider only specific render stage from each sample
        val renderStageSamples = filteredSamples.map { sample -> sample.renderStages[renderStage] }
        // The reference frequencies come from every sample of this stage before GPU filtering, so
        // the tolerance check compares against the highest frequencies seen.
        val maxGpuFrequencies =
          GpuFrequenciesUtils.calculateMaxGpuFrequencies(
            renderStageSamples.map { it.gpuFrequencies }
          )
        // Filter using the GPU frequency value
        val gpuFrequencyFilteredRenderStageSamples =
          renderStageSamples.filter {
            // GPU filtering drops a sample only for this stage; other stages still use it, and
            // usedSamplesCount does not reflect it.
            GpuFrequenciesUtils.matchesGpuFrequencyTolerance(it.gpuFrequencies, maxGpuFrequencies)
          }
        // This cannot throw because filteredSamples is not empty here. Taking it from the
        // unfiltered list keeps type and debugName available even when every sample fails the GPU
        // check. All kept samples share the type at this index.
        val firstRenderStage = renderStageSamples.first()
        // Extract the durations to average
        val renderStageStats =
          gpuFrequencyFilteredRenderStageSamples.map { it.durationNs.toDouble() }
        // Calculate the average GPU frequencies for each GPU render stage label
        val gpuFrequencyStats =
          GpuFrequenciesUtils.calculateEstimatedAverageGpuFrequencies(
            gpuFrequencyFilteredRenderStageSamples.map { it.gpuFrequencies },
            maxGpuFrequencies.size,
            confidence,
          )
        // With 10 samples for this stage and 7 within tolerance, filteredByGpuFrequency is 3.
        RenderStageEstimatedDuration(
          firstRenderStage.type,
          firstRenderStage.debugName,
          durationNs = calculateEstimatedAverage(renderStageStats, confidence),
          gpuFrequenciesHz = gpuFrequencyStats,
          filteredByGpuFrequency = renderStageSamples.size - gpuFrequencyFilteredRenderStageSamples.size,
        )
      }
    // If all the input window length were filtered out, return an empty list
    val renderStagesEstimatedDuration =
      if (estimatedEndToEndDurations.all { it.filteredByGpuFrequency == filteredSamples.size }) {
        emptyList()
      } else {
        estimatedEndToEndDurations
      }
    /**
     * usedSamplesCount is the count after the SurfaceFlinger, count and type checks only, not
     * after GPU filtering.
     */
    return Result(
      renderStagesEstimatedDuration = renderStagesEstimatedDuration,
      totalSamplesCount = samples.size,
      usedSamplesCount = filteredSamples.size,
      filteredBySurfaceFlingerEvents = numFilteredSfEvents,
      filteredByWrongRenderStageCount = numFilteredWrongRenderStageCount,
      filteredByWrongRenderStageType = numFilteredWrongRenderStageType,
    )
  }
}
