/*
 * Builds a report with two sections that are both titled Timing. It checks the table of contents,
 * the numbered anchors, where each section lands, and the note for a section whose content throws.
 */
package com.google.sherlock.frame.benchmark.report

import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.Test

class BenchmarkReportBuilderTest {
  /**
   * generateContent runs the given lambda, so a lambda that throws makes a failed section.
   */
  private class Section(override val title: String, private val content: () -> List<String>) : BenchmarkReport {
    override suspend fun generateContent() = content()
  }

  @Test
  fun contentsGiveEachSectionsLinesAndAFailedSectionSaysNotExported() = runBlocking {
    val report =
      BenchmarkReportBuilder()
        .addReport(Section("Timing") { listOf("| a | b |\n|---|---|", "| 1 | 2 |") })
        .addReport(Section("Timing") { error("no trace\nfor this") })
        .build()
    val lines = report.lines()
    // Each contents entry gives its section's line range, and the repeated title gets the anchor
    // suffix -1.
    assertEquals("1. [Timing](#timing) (Lines 10-14)", lines[4])
    assertEquals("2. [Timing](#timing-1) (Lines 16-18)", lines[5])
    assertEquals("## Timing", lines[9])
    // A string holding a line break spreads over several report lines, so the data row lands after
    // the table's header and divider.
    assertEquals("| 1 | 2 |", lines[13])
    assertEquals("## Timing", lines[15])
    // The error message's line break becomes a space, so the note stays on one line.
    assertEquals("Not exported (failed to generate section content: no trace for this).", lines[17])
  }
}
