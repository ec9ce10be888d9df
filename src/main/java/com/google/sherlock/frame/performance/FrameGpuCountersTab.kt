/*
 * Renders a GPU counters tab with a filterable three-column table on the left and a 300dp detail
 * pane for the selected counter on the right. The table rows come from the model's
 * filteredCounters flow, and the current selection comes from its selectedCounter flow. Text typed
 * into the filter field goes back to the model through setFilterText. Clicks on table rows go back
 * through selectCounter. The composable only observes these flows and forwards user input, so the
 * model holds the filter and selection state.
 */
package com.google.sherlock.frame.performance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.TableUtils
import com.google.sherlock.common.composables.FormColumn
import com.google.sherlock.common.composables.FormRow
import com.google.sherlock.common.composables.Table
import com.google.sherlock.frame.benchmark.FrameGpuCounters
import javax.swing.ListSelectionModel
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.InfoText
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.TextField
import org.jetbrains.jewel.ui.component.VerticallyScrollableContainer
import org.jetbrains.jewel.ui.icons.AllIconsKeys

@Composable
fun FrameGpuCountersTab(model: FrameGpuCountersTabModel) {
  val filteredCounters by model.filteredCounters.collectAsState()
  val selectedItem by model.selectedCounter.collectAsState()
  // The filter state is remembered across recompositions, so typed text survives while the
  // collected flows change.
  val filterTextFieldState = remember { TextFieldState() }
  // Forward every change of the filter text to the model.
  LaunchedEffect(model) {
    // snapshotFlow emits the text on first collection and then on each change. Because the effect
    // is keyed on model, passing a different model restarts the collection against it.
    snapshotFlow { filterTextFieldState.text.toString() }.collect { model.setFilterText(it) }
  }

  // Columns are rebuilt on every recomposition. The value and margin columns read the counter's
  // optional value, so a counter without one passes null to both cells.
  val nameColumn = TableUtils.stringColumn<FrameGpuCounters.GpuCounter>("Name") { it.name }
  val valueColumn = TableUtils.autoPrecisionDoubleColumn<FrameGpuCounters.GpuCounter>("Value") { it.value?.average }
  val marginOfErrorColumn =
    TableUtils.autoPrecisionDoubleColumn<FrameGpuCounters.GpuCounter>("Margin of Error") { it.value?.marginOfError }
  val columns = listOf(nameColumn, valueColumn, marginOfErrorColumn)

  FormRow(verticalAlignment = Alignment.Top) {
    Column(
      modifier = Modifier.fillMaxHeight().weight(1f),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      Box(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        contentAlignment = Alignment.TopStart,
      ) {
        TextField(
          state = filterTextFieldState,
          modifier = Modifier.width(300.dp),
          placeholder = { Text("Filter") },
          leadingIcon = { Icon(AllIconsKeys.Actions.Find, contentDescription = null) },
        )
      }
      // onCreation runs with the table as receiver and installs a single-selection listener that
      // writes the user's picks back to the model.
      Table(
        modifier = Modifier.fillMaxWidth().weight(1f),
        columns = columns,
        items = filteredCounters,
        selectedItem = selectedItem,
        onCreation = {
          val table = this
          table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
          table.selectionModel.addListSelectionListener { e ->
            if (e.valueIsAdjusting) {
              // Skip events fired while the selection is still changing, so the model only sees
              // the settled row.
              return@addListSelectionListener
            }
            val newSelection = table.selectedObject as FrameGpuCounters.GpuCounter?
            if (newSelection != null) {
              model.selectCounter(newSelection)
            } else {
              // Only clear the selection if the old selection still exists in the table.
              val oldSelection = model.selectedCounter.value
              // If the filter removed the selected row, the table reports no selection but the old
              // counter is no longer in items, so the model keeps it. If the user deselects a row
              // that is still visible, the selection is cleared.
              if (oldSelection == null || table.items.contains(oldSelection)) {
                model.selectCounter(null)
              }
            }
          }
        },
      )
    }
    Box(
      modifier = Modifier.width(300.dp).fillMaxHeight(),
      contentAlignment = Alignment.Center,
    ) {
      // The detail pane follows the model's selection, which can be a counter the current filter
      // hides.
      selectedItem?.let { GpuCounterInfo(it) } ?: Text("No GPU counter selected")
    }
  }
}

@Composable
private fun GpuCounterInfo(counter: FrameGpuCounters.GpuCounter) {
  VerticallyScrollableContainer(modifier = Modifier.fillMaxSize()) {
    FormColumn(modifier = Modifier.fillMaxSize()) {
      LabelledValueText("Name:", counter.name)
      LabelledValueText("Type:", counter.type)
      // Null or blank units both display as "n/a".
      val unitsValue = counter.units?.takeIf { !it.isBlank() } ?: "n/a"
      LabelledValueText("Units:", unitsValue)
      InfoText(text = counter.description, modifier = Modifier.padding(top = 8.dp))
    }
  }
}

@Composable
private fun LabelledValueText(label: String, value: String) {
  // Top alignment keeps the bold label level with the first line of a value that wraps.
  FormRow(verticalAlignment = Alignment.Top) {
    Text(label, fontWeight = FontWeight.Bold)
    Text(value)
  }
}
