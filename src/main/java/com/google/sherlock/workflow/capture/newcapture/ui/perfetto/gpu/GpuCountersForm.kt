/*
 * Renders a Compose form for choosing GPU counters from a staging model: a filter field with a
 * reset button, a tri-state checkbox for all counters, then a collapsible group per counter group
 * with one row per counter. The filter text lives in a TextFieldState owned by GpuCountersForm and
 * is applied again on each recomposition, so groups with no matching counters disappear and partly
 * filtered groups show a count. Checkbox state comes from the models' flows, collected as Compose
 * state, and clicks are sent back to the models rather than kept locally. Every row is laid out
 * through TableRow so its three fixed-width columns line up.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.perfetto.gpu

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp

import com.android.tools.sherlock.common.system.common.GpuCounterGroupMatcher
import com.google.sherlock.common.composables.FormRow
import com.google.sherlock.common.models.checkbox.SimpleCheckboxModel
import com.google.sherlock.workflow.capture.newcapture.ui.perfetto.gpu.DeviceGpuCountersModel.CounterGroupModel
import com.google.sherlock.workflow.capture.newcapture.ui.perfetto.gpu.DeviceGpuCountersModel.StagingCounter
import com.google.sherlock.workflow.capture.newcapture.ui.perfetto.gpu.DeviceGpuCountersModel.StagingModel

import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.Orientation
import org.jetbrains.jewel.ui.component.Checkbox
import org.jetbrains.jewel.ui.component.Divider
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.OutlinedButton
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.TextField
import org.jetbrains.jewel.ui.component.TriStateCheckbox
import org.jetbrains.jewel.ui.theme.checkboxStyle
import org.jetbrains.jewel.ui.theme.treeStyle

import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor.GpuCounterSpec

/**
 * Fixed column widths shared by every TableRow, so the all-counters row, group headers and counter
 * rows line up vertically.
 */
private val COLUMN_1_WIDTH = 150.dp
private val COLUMN_2_WIDTH = 300.dp
private val COLUMN_3_WIDTH = 700.dp

private val ROW_VERTICAL_PADDING = 8.dp

/**
 * Space kept left of a group checkbox for the expand chevron; the all-counters row pads by the
 * same amount so its checkbox lines up with the group checkboxes.
 */
private val CHEVRON_WIDTH = 16.dp
private val CHEVRON_PADDING = 4.dp

@Composable
fun GpuCountersForm(model: StagingModel) {
  // remember keeps the filter text across recompositions, and reading its text during composition
  // below makes typing refilter the list.
  val filterTextFieldState = remember { TextFieldState() }
  // The all-counters box redraws whenever the model's state flow emits, for example after a single
  // counter is toggled.
  val allCountersCheckboxState by model.allCountersCheckboxModel.state.collectAsState()
  Column(
    verticalArrangement = Arrangement.spacedBy(4.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Header(model, filterTextFieldState)
    TableRow(
      column1 = {
        Box(modifier = Modifier.padding(start = CHEVRON_WIDTH + CHEVRON_PADDING)) {
          // Clicking asks for "on" unless the box is already fully on, so an off or indeterminate
          // box turns on and only a fully on box turns off.
          TriStateCheckbox(
            allCountersCheckboxState,
            { model.allCountersCheckboxModel.onCheckedChange(allCountersCheckboxState != ToggleableState.On) }
          )
        }
      },
      column2 = { },
      column3 = { },
    )
    Divider(orientation = Orientation.Horizontal, modifier = Modifier.fillMaxWidth())
    // Each group keeps only its matching counters, and groups left with none are dropped; with
    // filter "busy", a group of 5 where 2 names contain "busy" stays with just those 2.
    val visibleGroupedCounters = model.groupedCounters
      .associateWith { group ->
        group.counters.filter { isFilterMatch(it, filterTextFieldState.text.toString()) }
      }
      .filterValues { it.isNotEmpty() }
    visibleGroupedCounters
      .forEach { (group, visibleCounters) ->
        CounterGroup(group, visibleCounters)
      }
  }
}

@Composable
private fun CounterGroup(groupModel: CounterGroupModel, visibleCounters: List<StagingCounter>) {
  // Expansion is held only in this composition and not in the model, and every group starts
  // expanded.
  var expanded by remember { mutableStateOf(true) }
  GroupHeader(
    groupModel,
    visibleCounters.size,
    expanded
  ) { expanded = !expanded }
  if (expanded) {
    visibleCounters.forEach { CounterRow(it.counter, it.checkbox) }
  }
  Divider(
    orientation = Orientation.Horizontal,
    modifier = Modifier.fillMaxWidth().padding(top = ROW_VERTICAL_PADDING)
  )
}

@Composable
private fun GroupHeader(groupModel: CounterGroupModel,
                        visibleCount: Int,
                        expanded: Boolean,
                        onChangeExpanded: () -> Unit) {
  val groupState by groupModel.checkboxModel.state.collectAsState()
  val allCount = groupModel.counters.size
  // The shown name comes from the matcher's name map, falling back to the group's own name when
  // the map has no entry.
  var groupName = GpuCounterGroupMatcher.GPU_COUNTER_GROUP_NAMES[groupModel.group] ?: groupModel.group.name
  // With 2 of 5 counters matching, the header reads "<name> (2/5 shown)"; nothing is appended when
  // every counter is visible.
  if (visibleCount < allCount) groupName += " ($visibleCount/$allCount shown)"
  TableRow(
    column1 = {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.padding(end = CHEVRON_PADDING).width(CHEVRON_WIDTH),
            contentAlignment = Alignment.Center) {
          val chevronIcon = JewelTheme.treeStyle.icons.chevron(expanded, false)
          // The chevron icon reflects the expanded flag, and clicking it flips that flag through
          // the callback.
          Icon(chevronIcon, null, Modifier.clickable { onChangeExpanded() })
        }
        // The group checkbox is only usable while no counters of the group are filtered out.
        TriStateCheckbox(
          groupState,
          { groupModel.checkboxModel.onCheckedChange(groupState != ToggleableState.On) },
          enabled = visibleCount == allCount
        )
      }
    },
    column2 = { Text(groupName) },
    column3 = { },
    modifier = Modifier.padding(top = ROW_VERTICAL_PADDING)
  )
}

/**
 * An empty filter matches every counter; otherwise it is a case-insensitive substring test on the
 * counter name only, so "ALU" matches "alu_busy" but descriptions are never searched.
 */
private fun isFilterMatch(stagingCounter: StagingCounter, filterText: String): Boolean {
  return if (filterText.isEmpty()) true
  else stagingCounter.counter.name.contains(filterText, ignoreCase = true)
}

@Composable
fun CounterRow(counterSpec: GpuCounterSpec, checkboxModel: SimpleCheckboxModel) {
  val checked by checkboxModel.checked.collectAsState()
  TableRow(
    column1 = {
      Box(
        modifier = Modifier
          .padding(start = CHEVRON_PADDING + CHEVRON_WIDTH +
            JewelTheme.checkboxStyle.metrics.checkboxSize.width * 2)
      ) {
        // The new boolean from the checkbox goes straight to the model; the box only changes once
        // the model's checked flow emits.
        Checkbox(checked, checkboxModel::onCheckedChange)
      }
    },
    column2 = { Text(counterSpec.name) },
    column3 = { Text(counterSpec.description) }
  )
}

@Composable
private fun TableRow(
  column1: @Composable () -> Unit,
  column2: @Composable () -> Unit,
  column3: @Composable () -> Unit,
  modifier: Modifier = Modifier,
) {
  // Max intrinsic height with fillMaxHeight cells makes all three cells as tall as the tallest,
  // such as a wrapped description, so centered content stays aligned.
  Row(modifier = modifier.height(IntrinsicSize.Max)) {
    Box(modifier = Modifier.width(COLUMN_1_WIDTH).fillMaxHeight(),
        contentAlignment = Alignment.Center) { column1() }
    Box(modifier = Modifier.width(COLUMN_2_WIDTH).fillMaxHeight(),
        contentAlignment = Alignment.CenterStart) { column2() }
    Box(modifier = Modifier.width(COLUMN_3_WIDTH).fillMaxHeight(),
        contentAlignment = Alignment.CenterStart) { column3() }
  }
}

@Composable
private fun Header(model: StagingModel, filterTextFieldState: TextFieldState) {
  FormRow(modifier = Modifier.fillMaxWidth().padding(30.dp)) {
    TextField(
      state = filterTextFieldState,
      modifier = Modifier.weight(1f),
      placeholder = {
        Text(
          "Type to filter or select counters",
          fontStyle = FontStyle.Italic,
          color = JewelTheme.globalColors.text.disabled
        )
      }
    )
    // Reset is handled by the model's selectDefault; the filter text is left as it is.
    OutlinedButton(model::selectDefault) {
      Text("Reset to defaults")
    }
  }
}
