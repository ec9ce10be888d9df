/*
 * Renders the frame GPU timing section of a benchmark report as text lines drawn from one
 * FrameTimingStatisticsProcessor result. It writes two subsections, each with a level-three
 * heading and a short description: a duration table whose rows come from formatDurationRow, and a
 * table of sample and filtering counts. Without a result, which is the default, only the shared
 * unavailable-data content is returned.
 */
package com.google.sherlock.frame.benchmark.report

import com.android.tools.sherlock.common.stats.Statistics
import com.google.sherlock.frame.benchmark.FrameTimingStatisticsProcessor
import com.google.sherlock.frame.benchmark.report.ReportFormatters.formatConfidence
import com.google.sherlock.frame.benchmark.report.ReportFormatters.formatDurationNs
import com.google.sherlock.frame.benchmark.report.ReportFormatters.formatFrequencies
import com.google.sherlock.frame.benchmark.report.ReportFormatters.formatTableHeader
import com.google.sherlock.frame.benchmark.report.ReportFormatters.formatTableRow
import com.google.sherlock.frame.benchmark.report.ReportFormatters.formatUnavailableDataContent

internal class FrameTimingReport(private val data: FrameTimingStatisticsProcessor.Result? = null) : BenchmarkReport {
  override val title: String = "Frame GPU Timing"

  override suspend fun generateContent(): List<String> {
    // Because data is a private val, this null check also lets the code below use it as non-null.
    if (data == null) {
      return formatUnavailableDataContent(title)
    }
    // Only the average of each sustained GPU frequency estimate is kept, and formatFrequencies
    // turns that list into the single cell of the Sustained GPU Frequencies row.
    val frequencies = data.gpuFrequenciesHz.map { it.average }
    val freqsStr = formatFrequencies(frequencies)
    return buildList {
      add("GPU frame execution timing statistics across sampled frames during looping benchmark replay.")
      add("")
      add("### Durations")
      add("")
      add("Estimated active, idle, and total GPU frame execution times with confidence intervals.")
      add("")
      addAll(formatTableHeader("Metric", "Duration (ms)", "Margin of Error (ms)", "Confidence Level"))
      add(formatDurationRow("Active Duration", data.activeDurationNs))
      add(formatDurationRow("Idle Duration", data.idleDurationNs))
      add(formatDurationRow("Total Duration", data.totalDurationNs))
      add("")
      add("### Statistics & Filtering")
      add("")
      add("Sample counts and outlier filtering statistics based on SurfaceFlinger events and GPU frequency stability.")
      add("")
      addAll(formatTableHeader("Metric", "Value"))
      add(formatTableRow("Sustained GPU Frequencies", freqsStr))
      add(formatTableRow("Total Samples", data.totalSamplesCount))
      add(formatTableRow("Used Samples", data.usedSamplesCount))
      add(formatTableRow("Filtered by SurfaceFlinger Events", data.filteredBySurfaceFlingerEvents))
      add(formatTableRow("Filtered by GPU Frequency", data.filteredByGpuFrequency))
    }
  }

  /**
   * formatDurationNs returns a pair of display strings, the duration and its margin of error, and
   * the confidence level is formatted separately for the fourth column.
   */
  private fun formatDurationRow(metricName: String, durationNs: Statistics.EstimatedAverage): String {
    val (duration, marginOfError) = formatDurationNs(durationNs)
    return formatTableRow(metricName, duration, marginOfError, formatConfidence(durationNs.confidenceLevel))
  }
}
