/*
 * Builds a table column by column. Each row block runs on a fresh row builder that records one
 * composable per cell, and those cells are then appended to the columns in order.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import androidx.compose.runtime.Composable
import com.google.sherlock.frame.HandleFormatter
import com.google.sherlock.frame.HandleText

internal class TableBuilder(headers: List<String>) : TableScope {
  val columns = headers.map { TableColumn(it) }

  override fun row(block: RowScope.() -> Unit) {
    val builder = RowBuilder()
    builder.block()
    val cells = builder.cells
    // Each row needs exactly one cell per header. With two headers, a three-cell row throws and
    // leaves every column unchanged.
    require(cells.size == columns.size) {
      "Expected ${columns.size} cells, got ${cells.size}"
    }
    cells.forEachIndexed { i, cell ->
      columns[i].cells += cell
    }
  }

  private class RowBuilder : RowScope {
    val cells = mutableListOf<@Composable () -> Unit>()

    override fun text(text: String) {
      cells += { Value(text) }
    }

    override fun text(value: Number) {
      text(value.toString())
    }

    override fun handle(handle: HandleFormatter.Handle) {
      cells += { HandleText(handle) }
    }
  }
}
