/*
 * Collects table content by column. Each row call runs a RowScope block that appends one
 * composable cell per text, number or handle call. It then hands cell i to column i, so each
 * column holds its cells in row-call order under the header it was created from.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import androidx.compose.runtime.Composable
import com.google.sherlock.frame.HandleFormatter.Handle
import com.google.sherlock.frame.HandleText

/** Implementation of [TableScope] that builds a table. */
internal class TableBuilder(headers: List<String>) : TableScope {
  val columns: List<TableColumn> = headers.map { TableColumn(header = it) }

  override fun row(block: RowScope.() -> Unit) {
    val rowBuilder = RowBuilder()
    rowBuilder.block()
    val cells = rowBuilder.cells
    // A row whose cell count differs from the header count throws before any cell is added, so all
    // columns keep equal length.
    require(cells.size == columns.size) {
      "Expected ${columns.size} cells, got ${cells.size}"
    }
    cells.forEachIndexed { index, cell ->
      columns[index].cells += cell
    }
  }

  /** Builder for a row of the table. */
  private class RowBuilder : RowScope {
    val cells = mutableListOf<@Composable () -> Unit>()

    override fun text(text: String) {
      cells += { Value(text) }
    }

    override fun text(value: Number) {
      text(value.toString())
    }

    override fun handle(handle: Handle) {
      cells += { HandleText(handle) }
    }

    override fun openableHandle(
      handle: Handle,
      contentDescription: String,
      onOpen: () -> Unit,
    ) {
      cells += { OpenableHandle(handle, contentDescription, onOpen) }
    }
  }
}
