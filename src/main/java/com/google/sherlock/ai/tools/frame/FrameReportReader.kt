/*
 * Builds one Markdown report section for an AI tool. It picks the report for the query kind from
 * the capture's timeline, splits the generated content into lines, optionally filters table rows
 * by names, and puts a level-two title on top.
 */
package com.google.sherlock.ai.tools.frame

import com.android.tools.sherlock.common.ai.frame.FrameQueryKind
import com.google.sherlock.frame.benchmark.report.DeviceInformationReport
import com.google.sherlock.frame.benchmark.report.FrameGpuCountersReport
import com.google.sherlock.frame.benchmark.report.FrameTimingReport
import com.google.sherlock.frame.benchmark.report.RenderStagesTimingReport
import com.google.sherlock.frame.benchmark.report.ReportFormatters

/** Reads one section of the benchmark report (the Export Benchmark Results file) from the capture's models. */
internal object FrameReportReader {

  /**
   * The section of [kind] in Markdown. With [names], a table keeps its header and only the rows
   * with a cell equal to one of the names (ignoring case), e.g. the counters or stages asked for.
   */
  suspend fun section(models: FrameCaptureModels, kind: FrameQueryKind, names: List<String>): String {
    val timeline = models.timeline
    val report =
      when (kind) {
        FrameQueryKind.DEVICE_INFORMATION -> DeviceInformationReport(timeline.captureInfo)
        FrameQueryKind.FRAME_TIMING -> FrameTimingReport(timeline.frameTimingStats.value)
        FrameQueryKind.RENDER_STAGES -> RenderStagesTimingReport(timeline.renderStageTimingStats.value)
        FrameQueryKind.FRAME_GPU_COUNTERS -> FrameGpuCountersReport(timeline.frameGpuCounters.value)
      }
    val lines = report.generateContent().flatMap { it.lines() }
    // Names pass through the formatters' Markdown sanitizing and are lowercased, so the comparison
    // ignores case.
    val wanted = names.map { ReportFormatters.sanitizeMarkdown(it).lowercase() }.toSet()
    // Non-table lines, delimiter rows and header rows (the line just before a delimiter) always
    // stay; e.g. with names ["Vertex Shading"], the row "| Vertex Shading | 1.2 |" stays and "|
    // Fragment | 3.4 |" is dropped.
    val kept =
      if (wanted.isEmpty()) lines
      else
        lines.filterIndexed { i, line ->
          !line.startsWith("|") ||
            line.isDelimiterRow() ||
            lines.getOrNull(i + 1)?.isDelimiterRow() == true ||
            line.trim('|').split(" | ").any { it.trim().lowercase() in wanted }
        }
    return (listOf("## ${report.title}", "") + kept).joinToString("\n")
  }

  private fun String.isDelimiterRow(): Boolean = startsWith("|---")
}
