package com.google.sherlock.common

import com.intellij.util.ui.ColumnInfo

/** Columns for a [com.google.sherlock.common.composables.Table]. */
object TableUtils {
  /** A column of whole numbers read by [getter], sorted by value. */
  fun <T> intColumn(name: String, getter: (T) -> Int?): ColumnInfo<T, Int?> =
    object : ColumnInfo<T, Int?>(name) {
      override fun valueOf(item: T): Int? = getter(item)

      override fun getComparator(): Comparator<T> = compareBy(getter)
    }

  /** A column of texts read by [getter], sorted alphabetically. */
  fun <T> stringColumn(name: String, getter: (T) -> String?): ColumnInfo<T, String?> =
    object : ColumnInfo<T, String?>(name) {
      override fun valueOf(item: T): String? = getter(item)

      override fun getComparator(): Comparator<T> = compareBy(getter)
    }
}
