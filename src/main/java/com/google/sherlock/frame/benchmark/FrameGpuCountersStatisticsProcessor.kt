/*
 * Reduces per-frame GPU counter samples to a confidence-interval estimate for each counter.
 * Samples with any SurfaceFlinger events are dropped first. The kept samples are grouped by
 * counter name, and each counter's average, active-time average, min, max and sum series are
 * reduced with calculateEstimatedAverage. The serializable Result also records how many samples
 * were seen, kept and dropped.
 */
package com.google.sherlock.frame.benchmark

import com.android.tools.sherlock.common.stats.Statistics.ConfidenceLevel
import com.android.tools.sherlock.common.stats.Statistics.EstimatedAverage
import com.android.tools.sherlock.common.stats.Statistics.calculateEstimatedAverage
import kotlinx.serialization.Serializable

object FrameGpuCountersStatisticsProcessor {
  fun process(
    samples: List<FrameGpuCountersAnalyzer.Sample>,
    confidence: ConfidenceLevel = ConfidenceLevel.NINETY_FIVE,
  ): Result {
    // Only samples without SurfaceFlinger events are used.
    val finalSamples = samples.filter { it.surfaceFlingerEventsNumber == 0L }
    // Counts the dropped samples, so 10 samples with 3 containing SurfaceFlinger events gives 3.
    val numFilteredSfEvents = samples.size - finalSamples.size
    // Takes the union of names, so a counter missing from some samples is estimated only over the
    // samples that report it.
    val allCounterNames = finalSamples.flatMap { it.counterValues.keys }.toSet()

    val counters =
      allCounterNames.associateWith { name ->
        val values = finalSamples.mapNotNull { it.counterValues[name] }
        val average = calculateEstimatedAverage(values.map { it.average }, confidence)
        val activeTimeValues = values.mapNotNull { it.activeTimeAverage }
        // This stays null when no kept sample reports an active time for the counter.
        val activeTimeAverage =
          if (activeTimeValues.isNotEmpty()) {
            calculateEstimatedAverage(activeTimeValues, confidence)
          } else {
            null
          }
        val min = calculateEstimatedAverage(values.map { it.min }, confidence)
        val max = calculateEstimatedAverage(values.map { it.max }, confidence)
        val sum = calculateEstimatedAverage(values.map { it.sum }, confidence)
        Counter(average, activeTimeAverage, min, max, sum)
      }

    return Result(counters, samples.size, finalSamples.size, numFilteredSfEvents)
  }

  @Serializable
  data class Result(
    val counters: Map<String, Counter>,
    val totalSamplesCount: Int,
    val usedSamplesCount: Int,
    val filteredBySurfaceFlingerEvents: Int,
  )

  @Serializable
  data class Counter(
    val average: EstimatedAverage,
    val activeTimeAverage: EstimatedAverage?,
    val min: EstimatedAverage,
    val max: EstimatedAverage,
    val sum: EstimatedAverage,
  )
}
