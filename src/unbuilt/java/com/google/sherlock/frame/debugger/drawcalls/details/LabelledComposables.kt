/*
 * Lays out labelled detail rows and simple tables as Jewel text. Both value overloads of Labelled
 * route into the content-lambda version, which places a fixed-width, info-coloured label before
 * any content. Value draws text in the editor font. Table runs its block against a TableBuilder
 * and then draws the resulting columns side by side.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Text

/**
 * A fixed label width keeps the values of stacked Labelled rows lined up in one column.
 */
private val LABEL_WIDTH = 160.dp
private val TABLE_COLUMN_GAP = 16.dp
private val TABLE_COLUMN_MIN_WIDTH = 64.dp

@Composable
internal fun Labelled(label: String, value: String) {
  Labelled(label) { Value(value) }
}

@Composable
internal fun Labelled(label: String, value: Number) {
  // Numbers pass through toString, so a Double 3.0 shows as "3.0".
  Labelled(label) { Value(value.toString()) }
}

@Composable
internal fun Labelled(label: String, content: @Composable () -> Unit) {
  Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
    Label(label)

    content()
  }
}

@Composable
internal fun Table(headers: List<String>, block: TableScope.() -> Unit) {
  // The block runs again on every recomposition, so the columns are rebuilt each time rather than
  // remembered.
  val table = TableBuilder(headers).apply(block)

  Row(
    horizontalArrangement = Arrangement.spacedBy(TABLE_COLUMN_GAP),
    verticalAlignment = Alignment.Top,
  ) {
    // Each column stacks its header above its cells, is at least 64 dp wide and sits 16 dp from
    // its neighbour.
    for (column in table.columns) {
      Column(
        modifier = Modifier.widthIn(min = TABLE_COLUMN_MIN_WIDTH),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        Text(column.header, color = JewelTheme.globalColors.text.info)
        // Cells render top to bottom in the order column.cells holds them.
        column.cells.forEach { cell -> cell() }
      }
    }
  }
}

@Composable
private fun Label(label: String) {
  Text(
    label,
    modifier = Modifier.width(LABEL_WIDTH),
    color = JewelTheme.globalColors.text.info,
  )
}

@Composable
internal fun Value(value: String) {
  Text(
    value,
    fontFamily = JewelTheme.editorTextStyle.fontFamily,
  )
}
