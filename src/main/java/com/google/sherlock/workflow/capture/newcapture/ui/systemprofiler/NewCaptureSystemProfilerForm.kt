/*
 * Builds the Compose form for setting up a new system-profiler capture from one
 * NewCaptureSystemProfilerModel. NewCaptureForm stacks the sections in a fixed order and hands
 * each sub-form its matching child model. The launch options model is shared between two places:
 * its launchModeModel drives the mode dropdown, and its start and end mode models drive the
 * trigger rows. Each trigger row reads its enabled, extra-input and error state from state flows
 * and passes text edits back through the model's callbacks.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.systemprofiler

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.composables.ComponentWithValidationTooltip
import com.google.sherlock.common.composables.Dropdown
import com.google.sherlock.common.composables.FormColumn
import com.google.sherlock.common.composables.FormRow
import com.google.sherlock.workflow.capture.newcapture.ui.DisplayName
import com.google.sherlock.workflow.capture.newcapture.ui.ApplicationLaunchOptionsForm
import com.google.sherlock.workflow.capture.newcapture.ui.DeviceSelectionForm
import com.google.sherlock.workflow.capture.newcapture.ui.LabeledFormRow
import com.google.sherlock.workflow.capture.newcapture.ui.LaunchOptionsModel
import com.google.sherlock.workflow.capture.newcapture.ui.OutputForm
import com.google.sherlock.workflow.capture.newcapture.ui.Section
import com.google.sherlock.workflow.capture.newcapture.ui.perfetto.PerfettoConfigForm
import com.google.sherlock.common.models.DropdownWithAdditionalInputModel
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.Outline
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.TextField

@Composable
fun NewCaptureForm(model: NewCaptureSystemProfilerModel) {
  FormColumn(
    modifier = Modifier.padding(20.dp),
  ) {
    Section(title = "Device and launch mode") { DeviceAndCaptureTypeForm(model) }
    Section(title = "Application") {
      ApplicationLaunchOptionsForm(model = model.applicationLaunchOptionsModel)
    }
    Section(title = "Triggers") { CaptureTriggersForm(model = model.launchOptionsModel) }
    // The Perfetto settings are placed straight in the column without a Section wrapper, unlike
    // the other sub-forms.
    PerfettoConfigForm(model = model.perfettoConfigModel)
    Section(title = "Output") { OutputForm(model = model.outputModel) }
  }
}

@Composable
private fun DeviceAndCaptureTypeForm(model: NewCaptureSystemProfilerModel) {
  FormColumn(Modifier.focusable()) {
    DeviceSelectionForm(
      model = model.deviceSelectionModel,
      onDeviceSelected = remember(model.deviceSelectionModel) { model.deviceSelectionModel::update },
    )

    LabeledFormRow("Mode:") {
      Dropdown(
        model = model.launchOptionsModel.launchModeModel,
        displayString = { it.displayName },
      )
    }
  }
}

@Composable
private fun CaptureTriggersForm(model: LaunchOptionsModel) {
  FormColumn {
    TriggersSelection(label = "Start recording:", model = model.startModeModel)
    TriggersSelection(label = "End recording:", model = model.endModeModel)
  }
}

@Composable
private fun <T: DisplayName> TriggersSelection(label: String, model: DropdownWithAdditionalInputModel<T, *>) {
  // collectAsState turns each flow into state, so a new emission from enabled,
  // additionalInputModel or errorMessage recomposes this row.
  val enabled by model.enabled.collectAsState()
  val additionalInputModel by model.additionalInputModel.collectAsState()
  val errorMessage by model.errorMessage.collectAsState()

  for ((field, onFieldChanged) in model.textFieldCallbacks) {
    // Each field gets its own effect keyed on the field object, so swapping a field cancels its
    // old collector. snapshotFlow emits the current text once at start and then only distinct
    // strings, so onFieldChanged also runs once on first composition.
    LaunchedEffect(field) {
      snapshotFlow { field.text.toString() }
        .collect { onFieldChanged() }
    }
  }

  LabeledFormRow(label = label) {
    // The same enabled flag disables both this dropdown and the text field below it, so the whole
    // trigger row turns on and off together.
    Dropdown(
      model = model.dropdownModel,
      displayString = { it.displayName },
      modifier = Modifier.width(180.dp),
      enabled = enabled
    )
    // The text field and suffix appear only when requiredOrNull() yields a model; otherwise the
    // row holds just the dropdown.
    additionalInputModel.requiredOrNull()?.model?.also { inputBinding ->
      FormRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
      ) {
        // The tooltip wraps the field and is given the current error message.
        ComponentWithValidationTooltip(errorMessage) {
          TextField(
            state = inputBinding.textField,
            modifier = Modifier.width(60.dp),
            enabled = enabled,
            outline = if (errorMessage.isNullOrBlank()) Outline.None else Outline.Error,
          )
        }
        // The suffix switches to the theme's disabled text colour when the row is disabled, so it
        // matches the dimmed field beside it.
        Text(
          text = inputBinding.suffix,
          color = if (enabled) LocalContentColor.current else JewelTheme.globalColors.text.disabled
        )
      }
    }
  }
}
