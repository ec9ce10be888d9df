/*
 * Builds ColumnInfo instances for IDE tables from getter lambdas. Each column shows the getter's
 * value, formatted for doubles and estimates. Rows are sorted by the raw value, not by the text
 * shown.
 */
package com.google.sherlock.common

import com.android.tools.sherlock.common.stats.Statistics.EstimatedAverage
import com.intellij.util.ui.ColumnInfo
import java.util.Locale

/** Columns for a [com.google.sherlock.common.composables.Table]. */
object TableUtils {
  /** A column of whole numbers read by [getter], sorted by value. */
  fun <T> intColumn(name: String, getter: (T) -> Int?): ColumnInfo<T, Int?> =
    object : ColumnInfo<T, Int?>(name) {
      override fun valueOf(item: T): Int? = getter(item)

      // compareBy places rows whose value is null before any number.
      override fun getComparator(): Comparator<T> = compareBy(getter)
    }

  /** A column of texts read by [getter], sorted alphabetically. */
  fun <T> stringColumn(name: String, getter: (T) -> String?): ColumnInfo<T, String?> =
    object : ColumnInfo<T, String?>(name) {
      override fun valueOf(item: T): String? = getter(item)

      override fun getComparator(): Comparator<T> = compareBy(getter)
    }

  /** A column of numbers read by [getter], shown with fewer decimals the larger they are; sorted by value. */
  fun <T> autoPrecisionDoubleColumn(name: String, getter: (T) -> Double?): ColumnInfo<T, String?> =
    object : ColumnInfo<T, String?>(name) {
      // The text is only for display; the comparator uses the raw double, so 9.5 sorts before
      // 10.25 even though "10.25" would come first as text.
      override fun valueOf(item: T): String? = getter(item)?.let(::formatAutoPrecision)

      override fun getComparator(): Comparator<T> = compareBy(getter)
    }

  /** A column of estimates read by [getter], shown as "average ± margin"; sorted by average. */
  fun <T> estimatedAverageColumn(name: String, getter: (T) -> EstimatedAverage?): ColumnInfo<T, String?> =
    object : ColumnInfo<T, String?>(name) {
      override fun valueOf(item: T): String? =
        getter(item)?.let { "${formatAutoPrecision(it.average)} ± ${formatAutoPrecision(it.marginOfError)}" }

      // Only the average orders the rows; the margin is ignored, and a null estimate sorts first.
      override fun getComparator(): Comparator<T> = compareBy { getter(it)?.average }
    }

  /** Four significant digits below 1000 (3.142, 16.67, 123.5), whole numbers above. */
  private fun formatAutoPrecision(value: Double): String =
    when {
      // NaN and infinities show as N/A.
      !value.isFinite() -> "N/A"
      // Locale.US always gives a period as the decimal point; e.g. 0.5 shows as 0.500 and 1234.56
      // as 1235.
      kotlin.math.abs(value) < 10.0 -> String.format(Locale.US, "%.3f", value)
      kotlin.math.abs(value) < 100.0 -> String.format(Locale.US, "%.2f", value)
      kotlin.math.abs(value) < 1000.0 -> String.format(Locale.US, "%.1f", value)
      else -> String.format(Locale.US, "%.0f", value)
    }
}
