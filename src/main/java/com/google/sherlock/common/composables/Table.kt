/*
 * Puts an IntelliJ TableView into Compose through a SwingPanel. The model is keyed on the column
 * names and the view on the model. Effects push the items and then the selection into them after
 * each change.
 */
package com.google.sherlock.common.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import javax.swing.JScrollPane

/**
 * A Swing table of [items], one column per entry of [columns], scrolling when it does not fit.
 * [selectedItem] is selected in the table (null: no selection); [onCreation] sets the table up
 * once, e.g. its selection mode and listeners.
 */
@Composable
fun <T> Table(
  modifier: Modifier = Modifier,
  columns: List<ColumnInfo<T, *>>,
  items: List<T>,
  selectedItem: T? = null,
  onCreation: TableView<T>.() -> Unit = {},
) {
  // Callers build new column objects on each recomposition, so the table is rebuilt only when the
  // column names change.
  val tableModel = remember(columns.map { it.name }) { ListTableModel<T>(*columns.toTypedArray()) }
  // A new table gets onCreation again, so its setup is repeated whenever the column names change.
  val table = remember(tableModel) { TableView(tableModel).apply(onCreation) }

  // Reruns when the model or the list changes; a new model gets the current items at once.
  LaunchedEffect(tableModel, items) { tableModel.items = items }
  LaunchedEffect(table, items, selectedItem) {
    // Skips setting a selection that already matches. A null selectedItem gives an empty list,
    // which clears the selection; the effect also reruns on new items, so the selection is set
    // again against the new rows.
    if (table.selectedObject != selectedItem) {
      table.setSelection(listOfNotNull(selectedItem))
    }
  }

  // The factory runs once; update points the scroll pane at the current table after a column
  // change has built a new one.
  SwingPanel(
    factory = { JScrollPane(table) },
    modifier = modifier,
    update = { if (it.viewport.view !== table) it.setViewportView(table) },
  )
}
