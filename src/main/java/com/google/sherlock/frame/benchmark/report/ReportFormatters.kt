/*
 * Formats numbers, frequencies and confidence levels as fixed, locale-independent text, and
 * escapes free text for single-line Markdown table cells, link text and heading anchors. Invalid
 * numbers become "N/A" or an empty string rather than throwing. The table helpers route every cell
 * through sanitizeMarkdown, which first collapses line breaks through sanitizeSingleLine.
 */
package com.google.sherlock.frame.benchmark.report

import androidx.compose.runtime.internal.StabilityInferred
import com.android.tools.sherlock.common.stats.Statistics
import java.util.Locale
import kotlin.math.abs

/**
 * Utilities for formatting values and building Markdown-friendly content for benchmark reports.
 */
@StabilityInferred(parameters = 1)
internal object ReportFormatters {
  /**
   * Matches runs of anything other than letters, decimal digits, whitespace, underscore or hyphen,
   * so toAnchor drops them.
   */
  private val PUNCTUATION_REGEX = Regex("""[^\p{L}\p{Nd}\s_-]+""")
  private val WHITESPACE_REGEX = Regex("""\s+""")
  private val LINEBREAK_REGEX = Regex("[\r\n]+")

  /**
   * Returns placeholder lines for a section whose data is not available.
   */
  fun formatUnavailableDataContent(sectionTitle: String): List<String> =
    listOf("Not exported (no $sectionTitle data available).")

  /**
   * Non-finite input gives "N/A"; Locale.US keeps a dot as the decimal separator.
   */
  fun formatDecimal(value: Double): String {
    if (!value.isFinite()) return "N/A"
    val normalized =
      when {
        value == 0.0 -> 0.0
        else -> value
      }
    val formatted = "%.3f".format(Locale.US, normalized)
    // Tiny negatives round to a signed zero, e.g. -0.0004 gives "-0.000", which is reported as
    // "0.000".
    return if (formatted == "-0.000") "0.000" else formatted
  }

  fun formatMs(value: Double): String = formatDecimal(value)

  fun formatMarginOfError(value: Double): String =
    if (value.isFinite()) "±%.3f".format(Locale.US, abs(value)) else ""

  /**
   * Converts with nsToMs, then returns the formatted average paired with its "±" margin.
   */
  fun formatDurationNs(durationNs: Statistics.EstimatedAverage): Pair<String, String> {
    val durationMs = durationNs.nsToMs()
    return formatMs(durationMs.average) to formatMarginOfError(durationMs.marginOfError)
  }

  fun formatConfidence(level: Double): String {
    val normalized =
      when {
        level == 0.0 -> 0.0
        else -> level
      }
    // Only fractions in 0..1 are accepted and rounded to whole percent: 0.95 gives "95%" and 0.999
    // gives "100%".
    return if (normalized.isFinite() && normalized in 0.0..1.0)
      "%.0f%%".format(Locale.US, normalized * 100)
    else "N/A"
  }

  fun formatFreq(freqHz: Long): String = formatFreq(freqHz.toDouble())

  fun formatFreq(freqHz: Double): String {
    // Negative zero is rejected like other negative values.
    if (!freqHz.isFinite() || freqHz < 0 || freqHz.toRawBits() == (-0.0).toRawBits()) return "N/A"
    val (scaled, unit) = if (freqHz >= 1_000_000.0) freqHz / 1_000_000.0 to "MHz" else (freqHz to "Hz")
    // Trailing zeros and then a bare dot are trimmed: 1_500_000 gives "1.5 MHz", 2_000_000 gives
    // "2 MHz", and 0 gives "0 Hz".
    return "%.${3}f".format(Locale.US, scaled).trimEnd('0').trimEnd('.') + " $unit"
  }

  fun formatFrequencies(frequenciesHz: Collection<Number>, emptyFallback: String = "N/A"): String =
    if (frequenciesHz.isNotEmpty()) frequenciesHz.joinToString(", ") { formatFreq(it.toDouble()) }
    else emptyFallback

  fun sanitizeSingleLine(text: String): String {
    val trimmed = text.trim()
    // Trims first, then collapses each run of CR/LF into one space, so "a\r\nb" becomes "a b".
    return if (!trimmed.contains('\r') && !trimmed.contains('\n')) trimmed
    else trimmed.replace(LINEBREAK_REGEX, " ")
  }

  fun escapeLinkText(text: String): String {
    val singleLine = sanitizeSingleLine(text)
    // Backslash is escaped too, so an existing backslash cannot combine with an escaped bracket.
    val needsEscape = singleLine.any { it == '\\' || it == '[' || it == ']' }
    if (!needsEscape) return singleLine
    val builder = StringBuilder(singleLine.length + 8)
    for (c in singleLine) {
      when (c) {
        '\\' -> builder.append("\\\\")
        '[' -> builder.append("\\[")
        ']' -> builder.append("\\]")
        else -> builder.append(c)
      }
    }
    return builder.toString()
  }

  fun sanitizeMarkdown(text: String): String {
    val singleLine = sanitizeSingleLine(text)
    // A raw pipe would split a table cell, and angle brackets or ampersands could be read as HTML.
    val needsEscape = singleLine.any { it == '\\' || it == '|' || it == '&' || it == '<' || it == '>' }
    if (!needsEscape) return singleLine
    val builder = StringBuilder(singleLine.length + 16)
    for (c in singleLine) {
      when (c) {
        '\\' -> builder.append("\\\\")
        '|' -> builder.append("\\|")
        '&' -> builder.append("&amp;")
        '<' -> builder.append("&lt;")
        '>' -> builder.append("&gt;")
        else -> builder.append(c)
      }
    }
    return builder.toString()
  }

  /**
   * Null cells become empty cells.
   */
  fun formatTableRow(vararg cells: Any?): String =
    "| " + cells.joinToString(" | ") { sanitizeMarkdown(it?.toString().orEmpty()) } + " |"

  fun formatTableHeader(vararg headers: String): List<String> {
    if (headers.isEmpty()) return emptyList()
    val headerRow = formatTableRow(*headers)
    // Emits one "---" column per header so the delimiter row matches the header width.
    val delimiterRow = "|" + headers.joinToString("|") { "---" } + "|"
    return listOf(headerRow, delimiterRow)
  }

  /**
   * Pass the same usedAnchors set across calls to deduplicate, so "Frame Stats!" yields
   * "frame-stats" and then "frame-stats-1"; the default fresh set never deduplicates.
   */
  fun toAnchor(title: String, usedAnchors: MutableSet<String> = mutableSetOf()): String {
    val normalized =
      title
        .lowercase()
        .replace(PUNCTUATION_REGEX, "")
        .replace(WHITESPACE_REGEX, "-")
        .trim('-')
    // A title that is empty after normalizing becomes "section".
    val base = normalized.ifEmpty { "section" }
    var candidate = base
    var suffix = 1
    while (!usedAnchors.add(candidate)) {
      candidate = "$base-${suffix++}"
    }
    return candidate
  }
}
