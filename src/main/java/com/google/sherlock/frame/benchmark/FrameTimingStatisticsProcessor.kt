/*
 * Reduces a list of per-frame timing samples to averaged active, idle and total durations with
 * confidence estimates. process drops the first few samples and derives reference GPU frequencies
 * from the rest. It then keeps only the samples with no SurfaceFlinger events whose frequencies
 * pass the tolerance check against that reference. The kept samples feed the Statistics and
 * GpuFrequenciesUtils averages, and Result records those averages with how many samples were seen,
 * used and rejected by each filter.
 */
package com.google.sherlock.frame.benchmark

import com.android.tools.sherlock.common.stats.Statistics
import com.android.tools.sherlock.common.stats.Statistics.ConfidenceLevel
import com.android.tools.sherlock.common.stats.Statistics.EstimatedAverage
import kotlinx.serialization.Serializable

object FrameTimingStatisticsProcessor {
    /**
     * These warm-up samples are discarded before anything else: 10 input samples leave 7 to
     * process, and 3 or fewer leave an empty list.
     */
    private const val START_SAMPLES_TO_DROP = 3

    @Serializable
    data class Result(
        val activeDurationNs: EstimatedAverage,
        val idleDurationNs: EstimatedAverage,
        val totalDurationNs: EstimatedAverage,
        val gpuFrequenciesHz: List<EstimatedAverage> = emptyList(),
        val totalSamplesCount: Int = 0,
        val usedSamplesCount: Int = 0,
        val filteredBySurfaceFlingerEvents: Int = 0,
        val filteredByGpuFrequency: Int = 0,
    )

    fun process(
        samples: List<FrameTimingAnalyzer.Sample>,
        confidence: ConfidenceLevel = ConfidenceLevel.NINETY_FIVE,
    ): Result {
        val samplesToProcess = samples.drop(START_SAMPLES_TO_DROP)
        val maxFreqs =
            GpuFrequenciesUtils.calculateMaxGpuFrequencies(samplesToProcess.map { it.gpuFrequenciesHz })
        var numFilteredSfEvents = 0
        var numFilteredGpuFreq = 0

        // Keep only samples without SurfaceFlinger events whose GPU frequencies match the maximum.
        val finalSamples = ArrayList<FrameTimingAnalyzer.Sample>(samplesToProcess.size)
        for (sample in samplesToProcess) {
            val hasSfEvents = sample.surfaceFlingerEventsNumber != 0L
            if (hasSfEvents) {
                numFilteredSfEvents++
            }
            val matchesGpuFreq =
                GpuFrequenciesUtils.matchesGpuFrequencyTolerance(sample.gpuFrequenciesHz, maxFreqs)
            if (!matchesGpuFreq) {
                numFilteredGpuFreq++
            }
            // The two counters are tallied independently, so a sample that fails both checks
            // counts in each, and their sum can exceed totalSamplesCount minus usedSamplesCount.
            if (!hasSfEvents && matchesGpuFreq) {
                finalSamples.add(sample)
            }
        }
        val activeDurationNs =
            Statistics.calculateEstimatedAverage(finalSamples.map { it.activeDurationNs.toDouble() }, confidence)
        val idleDurationNs =
            Statistics.calculateEstimatedAverage(finalSamples.map { it.idleDurationNs.toDouble() }, confidence)
        val totalDurationNs =
            Statistics.calculateEstimatedAverage(finalSamples.map { it.totalDurationNs.toDouble() }, confidence)
        /**
         * The frequency count comes from maxFreqs, which was built from all processed samples, not
         * only the kept ones.
         */
        val gpuFrequenciesHz =
            GpuFrequenciesUtils.calculateEstimatedAverageGpuFrequencies(
                finalSamples.map { it.gpuFrequenciesHz },
                maxFreqs.size,
                confidence,
            )

        /**
         * totalSamplesCount excludes the dropped warm-up samples.
         */
        return Result(
            activeDurationNs = activeDurationNs,
            idleDurationNs = idleDurationNs,
            totalDurationNs = totalDurationNs,
            gpuFrequenciesHz = gpuFrequenciesHz,
            totalSamplesCount = samplesToProcess.size,
            usedSamplesCount = finalSamples.size,
            filteredBySurfaceFlingerEvents = numFilteredSfEvents,
            filteredByGpuFrequency = numFilteredGpuFreq,
        )
    }
}
