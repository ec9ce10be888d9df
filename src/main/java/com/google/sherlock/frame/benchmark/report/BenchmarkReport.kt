package com.google.sherlock.frame.benchmark.report

/** One section of the benchmark report built by [BenchmarkReportBuilder]. */
interface BenchmarkReport {
  /** The section's heading. */
  val title: String

  /** The section's Markdown lines, below its heading. */
  suspend fun generateContent(): List<String>
}
