/*
 * Builds a report of per-render-stage GPU timings from an optional processor result.
 * generateContent returns the unavailable-data content when there is no result or no stages.
 * Otherwise it collects the distinct formatted GPU frequencies and a summed frequency-filter
 * count, then emits a statistics table followed by one row per stage, formatting every cell
 * through ReportFormatters.
 */
package com.google.sherlock.frame.benchmark.report

import com.google.sherlock.frame.benchmark.RenderStageTimeStatisticsProcessor

class RenderStagesTimingReport(
  private val data: RenderStageTimeStatisticsProcessor.Result? = null,
) : BenchmarkReport {
  override val title = "Render Stages GPU Timing"

  override suspend fun generateContent(): List<String> {
    // A null result and an empty stage list both give the fallback, so the code below can rely on
    // at least one stage.
    if (data == null || data.renderStagesEstimatedDuration.isEmpty()) {
      return ReportFormatters.formatUnavailableDataContent(title)
    }

    // Averages from all stages are flattened, and non-positive ones are dropped. Duplicates are
    // removed after formatting, so averages of 500e6, 0 and 500e6 Hz yield a single entry.
    val freqsList =
      data.renderStagesEstimatedDuration
        .flatMap { it.gpuFrequenciesHz }
        .map { it.average }
        .filter { it > 0 }
        .map { ReportFormatters.formatFreq(it) }
        .distinct()
    val freqsStr = if (freqsList.isNotEmpty()) freqsList.joinToString(", ") else "N/A"

    // This count is kept per stage, so it is summed across stages, unlike the other filter counts
    // read straight from data.
    val filteredByGpu = data.renderStagesEstimatedDuration.sumOf { it.filteredByGpuFrequency }

    return buildList {
      add("Per-render-stage GPU timing breakdown in sequential replay mode, measuring individual render pass and compute dispatch execution times.")
      add("")
      add("### Statistics & Filtering")
      add("")
      add("Sample counts and outlier filtering statistics based on SurfaceFlinger events and render stage structure.")
      add("")
      addAll(ReportFormatters.formatTableHeader("Metric", "Value"))
      add(
        ReportFormatters.formatTableRow(
          "Sustained GPU Frequencies",
          freqsStr,
        )
      )
      add(ReportFormatters.formatTableRow("Total Samples", data.totalSamplesCount))
      add(ReportFormatters.formatTableRow("Used Samples (Frame-level)", data.usedSamplesCount))
      add(
        ReportFormatters.formatTableRow(
          "Filtered by SurfaceFlinger Events",
          data.filteredBySurfaceFlingerEvents,
        )
      )
      add(
        ReportFormatters.formatTableRow(
          "Filtered by Wrong Render Stage Count",
          data.filteredByWrongRenderStageCount,
        )
      )
      add(
        ReportFormatters.formatTableRow(
          "Filtered by Wrong Render Stage Type",
          data.filteredByWrongRenderStageType,
        )
      )
      add(ReportFormatters.formatTableRow("Filtered by GPU Frequency", filteredByGpu))
      add("")
      add("### Render Stages")
      add("")
      add("Sequential GPU execution stages (indexed by `#`), debug names, stage classifications, and estimated durations.")
      add("")
      addAll(
        ReportFormatters.formatTableHeader(
          "#",
          "Name",
          "Type",
          "Duration (ms)",
          "Margin of Error (ms)",
        )
      )
      data.renderStagesEstimatedDuration.forEachIndexed { index, stage ->
        val name =
          stage.debugName.ifBlank {
            "Render Stage ${index + 1}"
          }
        val renderStageType = stage.type.name
        // The returned pair is destructured into the duration and margin-of-error cells.
        val (durationStr, marginStr) = ReportFormatters.formatDurationNs(stage.durationNs)
        add(ReportFormatters.formatTableRow(index + 1, name, renderStageType, durationStr, marginStr))
      }
    }
  }
}
