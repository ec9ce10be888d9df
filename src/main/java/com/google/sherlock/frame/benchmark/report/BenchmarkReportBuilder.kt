package com.google.sherlock.frame.benchmark.report

import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Builder class for combining multiple [BenchmarkReport]s into a single markdown string.
 *
 * The output includes a global Table of Contents (TOC) listing the absolute line range of each section.
 */
internal class BenchmarkReportBuilder {

    private data class ReportSection(
        val title: String,
        val contentProvider: suspend () -> List<String>
    )

    private data class EvaluatedSection(
        val title: String,
        val blockLines: List<String>
    )

    private val sections = mutableListOf<ReportSection>()

    /** Adds a report section to this builder. */
    fun addReport(report: BenchmarkReport): BenchmarkReportBuilder {
        /**
         * Content is generated only when build runs, and again on each call.
         */
        sections.add(ReportSection(report.title) { report.generateContent() })
        return this
    }

    /** Constructs the final multi-report markdown string with a global TOC and absolute navigation offsets. */
    suspend fun build(): String = coroutineScope {
        // awaitAll keeps input order, so sections run concurrently but appear in the order they
        // were added.
        val evaluatedSections = sections.map { section ->
            val sanitizedTitle = ReportFormatters.sanitizeSingleLine(section.title)
            async {
                // TimeoutCancellationException subclasses CancellationException, so it must be
                // caught first. Any other cancellation is rethrown so the scope still cancels,
                // while ordinary failures become a one-line placeholder instead of failing the
                // whole report.
                val contentLines = try {
                    // Returned strings may hold newlines; splitting them keeps every physical line
                    // counted in the TOC ranges.
                    section.contentProvider().flatMap { it.lines() }
                } catch (e: TimeoutCancellationException) {
                    listOf("Not exported (failed to generate section content: timed out).")
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    val cleanMessage = e.message
                        ?.let(ReportFormatters::sanitizeSingleLine)
                        ?.ifBlank { null }
                        ?: "unknown error"
                    listOf("Not exported (failed to generate section content: $cleanMessage).")
                }
                EvaluatedSection(
                    title = sanitizedTitle,
                    blockLines = listOf("## $sanitizedTitle", "") + contentLines
                )
            }
        }.awaitAll()

        // Sections start right after the header, one TOC line per section, the footer and a 1-based offset
        var currentLine = HEADER_LINES.size + evaluatedSections.size + FOOTER_LINES.size + 1

        val anchorCache = mutableSetOf<String>()
        val tocLines = evaluatedSections.mapIndexed { index, section ->
            val startLine = currentLine
            // With 2 sections, the first starts at 4 + 2 + 3 + 1 = 10; a 5-line block spans 10-14
            // and the next starts at 16.
            val endLine = startLine + section.blockLines.size - 1
            // Skip the blank separator line between sections
            currentLine = endLine + 2

            // Generate a unique anchor for the section title
            val anchor = ReportFormatters.toAnchor(section.title, anchorCache)

            // Escape link text to ensure special markdown characters in titles do not break link formatting
            val escapedTitle = ReportFormatters.escapeLinkText(section.title)
            "${index + 1}. [$escapedTitle](#$anchor) (Lines $startLine-$endLine)"
        }

        buildString {
            HEADER_LINES.forEach { appendLine(it) }
            tocLines.forEach { appendLine(it) }
            FOOTER_LINES.forEach { appendLine(it) }
            evaluatedSections.forEachIndexed { index, section ->
                if (index > 0) {
                    // This blank line is the one the +2 above skips; dropping either shifts every
                    // later range.
                    appendLine()
                }
                section.blockLines.forEach { appendLine(it) }
            }
        }
    }

    companion object {
        private val HEADER_LINES = listOf(
            "# Benchmark Results Report",
            "",
            "## Contents",
            ""
        )
        private val FOOTER_LINES = listOf(
            "",
            "---",
            ""
        )
    }
}
