/*
 * Renders render stages as a single-selection table beneath a note that durations assume
 * sequential execution. Rows and the current selection are read from the model's state holders,
 * and a user's settled selection is passed back through selectRow, so the model stays the single
 * source of both.
 */
package com.google.sherlock.frame.performance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.TableUtils
import com.google.sherlock.common.composables.Table
import javax.swing.ListSelectionModel
import org.jetbrains.jewel.ui.component.InfoText

@Composable
fun RenderStagesTab(model: RenderStagesTabModel) {
  // Reading through collectAsState recomposes the table whenever the model publishes a new row
  // list.
  val rows by model.rows.collectAsState()
  // Feeding the model's selection back into the table keeps model-driven selection changes
  // visible.
  val selectedRow by model.selectedRow.collectAsState()

  val columns =
      listOf(
          TableUtils.stringColumn<RenderStagesTabModel.Row>("Name") { it.name },
          TableUtils.stringColumn<RenderStagesTabModel.Row>("Type") { it.type.name },
          TableUtils.estimatedAverageColumn<RenderStagesTabModel.Row>("Duration (ms)") { it.durationMs })

  Column(modifier = Modifier.fillMaxSize()) {
    InfoText(
        text =
            "Note: Durations are calculated in sequential mode " +
                "(render stages are not executed in parallel on the GPU).",
        modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 8.dp))
    Table(
        modifier = Modifier.weight(1f).fillMaxWidth(),
        columns = columns,
        items = rows,
        selectedItem = selectedRow) {
          // Single selection keeps each listener event tied to at most one selected row.
          selectionModel.selectionMode = ListSelectionModel.SINGLE_SELECTION
          // Forward the final selection to the model, ignoring intermediate adjustments.
          selectionModel.addListSelectionListener {
            if (!it.valueIsAdjusting) {
              model.selectRow(selectedObject)
            }
          }
        }
  }
}
