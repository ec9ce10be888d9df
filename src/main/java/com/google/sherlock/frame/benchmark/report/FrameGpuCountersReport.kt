/*
 * Renders the GPU counter section of a benchmark report as text lines, with one table row per
 * counter in the order of the list passed in. When the list is empty, which is also the default,
 * only the shared unavailable-data content for this title is returned.
 */
package com.google.sherlock.frame.benchmark.report

import com.google.sherlock.frame.benchmark.FrameGpuCounters
import com.google.sherlock.frame.benchmark.report.ReportFormatters.formatDecimal
import com.google.sherlock.frame.benchmark.report.ReportFormatters.formatMarginOfError
import com.google.sherlock.frame.benchmark.report.ReportFormatters.formatTableHeader
import com.google.sherlock.frame.benchmark.report.ReportFormatters.formatTableRow
import com.google.sherlock.frame.benchmark.report.ReportFormatters.formatUnavailableDataContent

internal class FrameGpuCountersReport(
  private val data: List<FrameGpuCounters.GpuCounter> = emptyList()
) : BenchmarkReport {
  override val title: String = "Frame GPU Counters"

  override suspend fun generateContent(): List<String> {
    if (data.isEmpty()) {
      return formatUnavailableDataContent(title)
    }
    return buildList {
      add("Hardware GPU performance counter metrics aggregated across sampled frames.")
      add("")
      addAll(
        formatTableHeader(
          "Name",
          "Value",
          "Margin of Error",
          "Units",
          "Type",
          "Groups",
          "Description",
        )
      )
      // A missing average, or one that formatDecimal turns into null, shows as N/A, while a
      // missing margin of error or missing units leave an empty cell. Groups A and B join to "A,
      // B".
      data.forEach { counter ->
        add(
          formatTableRow(
            counter.name,
            counter.value?.average?.let { formatDecimal(it) ?: "N/A" } ?: "N/A",
            counter.value?.marginOfError?.let { formatMarginOfError(it) } ?: "",
            counter.units ?: "",
            counter.type,
            counter.groups.joinToString(", "),
            counter.description,
          )
        )
      }
    }
  }
}
