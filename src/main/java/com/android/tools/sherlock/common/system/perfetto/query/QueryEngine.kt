/*
 * Wraps a trace processor QueryResult so callers read it as a stream of rows with typed getters.
 * Each Row indexes its cell list by column position and maps null cells to a default.
 */
package com.android.tools.sherlock.common.system.perfetto.query

import java.util.stream.Stream
import perfetto.traceprocessor.QueryResult

/** Reading the results of Perfetto SQL queries. */
object QueryEngine {
  /** The rows of [result], in query order. */
  class Result(private val result: QueryResult) {
    val columnNames: List<String>
      get() = result.columnNames

    /**
     * Rows are wrapped lazily as the stream is consumed.
     */
    fun stream(): Stream<Row> = result.rows.stream().map(::Row)
  }

  /** One row; columns are read by their 0-based index. */
  class Row(private val cells: List<Any?>) {
    /**
     * The only way to tell a null cell from a real zero or empty text, since the getters map null
     * to a default; getLong and getDouble throw ClassCastException on a cell that is not a Number.
     */
    fun isNull(column: Int): Boolean = cells[column] == null

    /** The integer in [column] (a real is truncated; null reads as 0). */
    fun getLong(column: Int): Long = (cells[column] as Number?)?.toLong() ?: 0L

    /** The number in [column] (null reads as 0). */
    fun getDouble(column: Int): Double = (cells[column] as Number?)?.toDouble() ?: 0.0

    /** The text in [column] (null reads as ""). */
    fun getString(column: Int): String = cells[column]?.toString() ?: ""
  }
}
