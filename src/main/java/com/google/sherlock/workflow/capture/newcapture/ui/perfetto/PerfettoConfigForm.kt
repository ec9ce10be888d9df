/*
 * Draws the Perfetto trace configuration form from the state held by a PerfettoConfigFormModel.
 * Each composable reads the model's checkbox flows with collectAsState and passes clicks back
 * through the model's onCheckedChange references, so the model holds all selection state and the
 * UI only mirrors it. The custom-proto toggle in the header chooses between a raw config text area
 * and grouped CPU, GPU and Thermals checkboxes, while the Vulkan layers section is always drawn
 * below them. Feature flags decide which optional rows are composed. Three private helpers share
 * the layout: CheckboxSection for collapsible tri-state groups, CheckboxRow for single
 * model-backed options, and CheckboxWithDescriptionSubText for the optional grey description under
 * a checkbox.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.perfetto

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.google.sherlock.common.composables.CheckboxWithTextField
import com.google.sherlock.common.composables.ComponentWithDescriptionSubText
import com.google.sherlock.common.composables.FormColumn
import com.google.sherlock.common.composables.FormRow
import com.google.sherlock.common.composables.SPACE_BY_SMALL
import com.google.sherlock.common.composables.ToggleableTextArea
import com.google.sherlock.common.composables.ToggleableTextField
import com.google.sherlock.common.models.checkbox.SimpleCheckboxModel
import com.google.sherlock.workflow.capture.newcapture.ui.Section
import com.google.sherlock.workflow.capture.newcapture.ui.perfetto.gpu.DeviceGpuCountersModel
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.component.Checkbox
import org.jetbrains.jewel.ui.component.CheckboxRow
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Link
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.TriStateCheckboxRow
import org.jetbrains.jewel.ui.theme.checkboxStyle
import org.jetbrains.jewel.ui.theme.treeStyle

/**
 * Entry point of the form. It collects the custom-proto checked flow here for the header checkbox,
 * and PerfettoConfigOptions collects the same flow again, so both always show the same value.
 */
@Composable
fun PerfettoConfigForm(model: PerfettoConfigFormModel) {
  val customPerfettoConfigEnabled by model.customProtoCheckboxModel.checked.collectAsState()

  // The header checkbox goes in the section's actionContent slot. The trace options are the
  // section body.
  Section(
    title = "Trace configuration",
    actionContent = {
      CheckboxRow(
        customPerfettoConfigEnabled,
        remember(model.customProtoCheckboxModel) {
            // Remembered per checkbox model, so the callback stays one instance across
            // recompositions.
            model.customProtoCheckboxModel::onCheckedChange
        },
      ) {
        Text("Use custom trace configuration")
      }
    },
  ) {
    PerfettoConfigOptions(model)
  }
  // Vulkan layer options stay visible whether or not a custom proto config is used.
  VulkanLayersOptions(model)
}

@Composable
private fun PerfettoConfigOptions(model: PerfettoConfigFormModel) {
  val customProtoChecked by model.customProtoCheckboxModel.checked.collectAsState()
  FormColumn {
    // A custom proto config replaces the whole checkbox form. Both views read the same checked
    // flow, so toggling switches between them.
    if (customProtoChecked) {
      ToggleableTextArea(
        model.customProtoConfigText,
        modifier = Modifier.fillMaxWidth().height(400.dp),
      )
    } else {
      TraceOptionCheckboxes(model)
    }
  }
}

/**
 * Collects the enabled flags of the Vulkan layer models and the overall layer availability. Each
 * row's checked state is read inside the CheckboxRow helper. Screenshots is the exception: it is
 * drawn as a CheckboxSection, which takes an explicit state, so its checked flow is collected here
 * too.
 */
@Composable
private fun VulkanLayersOptions(model: PerfettoConfigFormModel) {
  val cpuTimingEnabled by model.vulkanLayerCpuTimingCheckboxModel.enabled.collectAsState()
  val debugNamesEnabled by model.vulkanLayerDebugNamesCheckboxModel.enabled.collectAsState()
  val screenshotsChecked by model.vulkanLayerScreenshotsCheckboxModel.checked.collectAsState()
  val screenshotsEnabled by model.vulkanLayerScreenshotsCheckboxModel.enabled.collectAsState()
  val deviceMemoryReportEnabled by
      model.vulkanLayerDeviceMemoryReportCheckboxModel.enabled.collectAsState()
  // vulkanLayerEnableInfo supplies both the enabled flag and the infoText that explains why layers
  // are unavailable.
  val vulkanLayersEnabled by model.vulkanLayerEnableInfo.collectAsState()
  // When layers are unavailable, the reason is appended to the subtitle, e.g. "...application.
  // Disabled (reason)."
  val vulkanLayersDescription =
      "Additional Vulkan layers to load with the application." +
          if (vulkanLayersEnabled.enabled) {
            ""
          } else {
            " Disabled (${vulkanLayersEnabled.infoText})."
          }
  Section(title = "Vulkan Layers", subtitle = vulkanLayersDescription) {
    FormColumn {
      // CPU Timing is the only Vulkan layer row that is not behind a feature flag.
      CheckboxRow(
        text = "CPU Timing",
        enabled = cpuTimingEnabled,
        model = model.vulkanLayerCpuTimingCheckboxModel,
        infoText = "Records CPU timing of Vulkan API calls.",
      )
      // These rows are composed only when their feature flag is set. Their models exist either
      // way.
      if (FeatureFlags.debugMarkersEnabled.get()) {
        CheckboxRow(
          text = "Render Pass Debug Names",
          enabled = debugNamesEnabled,
          model = model.vulkanLayerDebugNamesCheckboxModel,
          infoText = "Records debug names of Vulkan render passes.",
        )
      }
      if (FeatureFlags.vulkanDeviceMemoryReportEnabled.get()) {
        CheckboxRow(
          text = "Device Memory (Experimental)",
          enabled = deviceMemoryReportEnabled,
          model = model.vulkanLayerDeviceMemoryReportCheckboxModel,
          infoText = "Track Vulkan memory usage",
        )
      }
      if (FeatureFlags.screenshotsEnabled.get()) {
        // Screenshots is a section rather than a row so the sampling-rate field can be nested
        // under it. The section is not collapsable, so the field is always shown while the flag is
        // on.
        CheckboxSection(
          groupName = "Screenshots",
          enabled = screenshotsEnabled,
          state = if (screenshotsChecked) ToggleableState.On else ToggleableState.Off,
          onCheckedChange =
              remember(model.vulkanLayerScreenshotsCheckboxModel) {
                model.vulkanLayerScreenshotsCheckboxModel::onCheckedChange
              },
          infoText =
              "Records screenshots from the KHR swapchain.",
        ) {
          // The field's text colour follows screenshotsEnabled, so the prefix, value and suffix
          // dim together with the section header.
          ToggleableTextField(
            model = model.screenshotsSamplingRateCheckboxModel,
            prefix = "Capture screenshot every",
            suffix = "frames",
            textColor =
                if (screenshotsEnabled) LocalContentColor.current
                else JewelTheme.globalColors.text.disabled,
          )
        }
      }
    }
  }
}

/**
 * Builds the CPU, GPU and Thermals groups. Each group header is a tri-state checkbox bound to a
 * group model, and each child row is bound to its own SimpleCheckboxModel.
 */
@Composable
private fun TraceOptionCheckboxes(model: PerfettoConfigFormModel) {
  // The group models expose a ToggleableState so a partly selected group can show as
  // indeterminate.
  val cpuChecked by model.cpuCheckboxModel.state.collectAsState()
  val gpuChecked by model.gpuCheckboxModel.state.collectAsState()
  // The thermal state is collected even when the Thermals flag is off and its section is not
  // composed.
  val thermalChecked by model.thermalCheckboxModel.state.collectAsState()
  // Only this option's enabled flag is collected here. The other CPU rows use the default of true,
  // apart from Syscalls, which reads its own flag inline.
  val cpuFrequencyAndIdleStatesEnabled by
      model.cpuFrequencyAndIdleStatesModel.enabled.collectAsState()

  // Each collapsable group owns its own expanded flag in CheckboxSection, so collapsing CPU does
  // not affect GPU.
  CheckboxSection(
    groupName = "CPU",
    state = cpuChecked,
    onCheckedChange = remember(model.cpuCheckboxModel) { model.cpuCheckboxModel::onCheckedChange },
    collapsable = true,
  ) {
    FormColumn {
      // The CheckboxRow helper is not used here because this option also carries a poll-interval
      // text field in milliseconds. The description wrapper is applied directly around
      // CheckboxWithTextField instead.
      CheckboxWithDescriptionSubText(
        infoText = "Tracks CPU frequency scaling and idle state transitions.",
        enabled = cpuFrequencyAndIdleStatesEnabled,
      ) {
        CheckboxWithTextField(
          "Frequency and idle states with a poll interval of",
          "ms",
          model.cpuFrequencyAndIdleStatesModel,
        )
      }
      CheckboxRow(
        text = "Scheduling details",
        model = model.cpuSchedulingDetailsCheckboxModel,
        infoText =
          "Detailed tracking of thread scheduling, including context switches and wakeups.",
      )
      // The enabled flag is collected inline during composition, so changes to it still recompose
      // this row.
      CheckboxRow(
        text = "Syscalls",
        enabled = model.cpuSyscallsCheckboxModel.enabled.collectAsState().value,
        model.cpuSyscallsCheckboxModel,
        infoText =
          "Tracks entry and exit of system calls (requires userdebug or eng Android device).",
      )
      CheckboxRow(
        text = "Thread slices",
        model = model.cpuThreadSlicesCheckboxModel,
        infoText =
          "Captures user-provided annotations (atrace and os.Trace()) for all apps and" +
            " system-provided annotations for common categories.",
      )
      // Filament is the last CPU row and is composed only when its flag is set.
      if (FeatureFlags.displayFilamentDataSourceEnabled.get()) {
        CheckboxRow(
          text = "Filament data source",
          model = model.filamentDataSourceCheckboxModel,
          infoText = "Captures trace events from the Filament rendering engine.",
        )
      }
    }
  }

  CheckboxSection(
    groupName = "GPU",
    state = gpuChecked,
    onCheckedChange = remember(model.gpuCheckboxModel) { model.gpuCheckboxModel::onCheckedChange },
    collapsable = true,
  ) {
    FormColumn {
      CheckboxRow(
        text = "Frequency",
        model = model.gpuFrequencyCheckboxModel,
        infoText = "Tracks changes in GPU clock frequency.",
      )
      CheckboxRow(
        text = "Memory",
        model = model.gpuMemoryCheckboxModel,
        infoText = "Tracks global GPU memory usage.",
      )
      CheckboxRow(
        text = "Work period",
        model = model.gpuWorkPeriodCheckboxModel,
        infoText = "Tracks active work periods for the GPU.",
      )
      CheckboxRow(
        text = "Frame Lifecycle",
        model = model.gpuFrameLifecycleCheckboxModel,
        infoText =
          "Visualizes the complete lifecycle of an Android frame, from app request to display by" +
            " SurfaceFlinger.",
      )
      // While the device GPU counter model is null, a blank placeholder row takes the place of the
      // counters checkbox.
      model
        .gpuCountersModel
        .collectAsState()
        .value
        ?.let { deviceGpuCountersModel -> GpuCountersCheckbox(deviceGpuCountersModel, model) }
        ?: GpuCountersNotLoadedCheckbox()
    }
  }

  // The whole Thermals group, header included, is hidden when the flag is off.
  if (FeatureFlags.thermalsEnabled.get()) {
    CheckboxSection(
      groupName = "Thermals",
      state = thermalChecked,
      onCheckedChange =
        remember(model.thermalCheckboxModel) { model.thermalCheckboxModel::onCheckedChange },
      collapsable = true,
    ) {
      FormColumn {
        CheckboxRow(
          text = "Thermal state",
          model = model.thermalStateCheckboxModel,
          infoText =
            "Periodically polls device temperature (requires Android 14 or newer) and" +
              " monitors system throttling decisions.",
        )
      }
    }
  }
}

/**
 * Builds the label from the device model's two flows. For example, 3 selected out of 12 available
 * counters shows "GPU counters: 3 / 12". The row's checkbox is still bound to the form's
 * gpuCountersCheckboxModel, not to the device model.
 */
@Composable
private fun GpuCountersCheckbox(
  deviceGpuCountersModel: DeviceGpuCountersModel,
  model: PerfettoConfigFormModel,
) {
  val counters by deviceGpuCountersModel.counters.collectAsState()
  val selectedCounters by deviceGpuCountersModel.selectedCounters.collectAsState()

  CheckboxRow(
    text = "GPU counters: ${selectedCounters.size} / ${counters.size}",
    model = model.gpuCountersCheckboxModel,
    infoText = "Captures selected hardware-specific GPU performance counters.",
  ) {
    // The Configure link is passed as trailing content, so it sits after the label text. Its
    // callback is remembered per form model.
    Link("Configure", remember(model) { model::onConfigureGpuCounters })
  }
}

/**
 * Mirrors the loaded row's layout with a checkbox that cannot be ticked and an empty click
 * handler, so the GPU group keeps its shape before the counters load.
 */
@Composable
private fun GpuCountersNotLoadedCheckbox() {
  // A disabled row takes the counters' place until they load.
  FormRow(horizontalArrangement = SPACE_BY_SMALL) {
    Checkbox(checked = false, onCheckedChange = {}, enabled = false)
    Text(
      "GPU Counters: Not loaded from device yet",
      color = JewelTheme.globalColors.text.disabled,
    )
  }
}

/**
 * A group header made of an optional chevron and a tri-state checkbox, with the content indented
 * below it. The header never changes selection itself: it only reports the requested new boolean
 * to onCheckedChange.
 */
@Composable
private fun CheckboxSection(
  groupName: String,
  enabled: Boolean = true,
  state: ToggleableState,
  onCheckedChange: (Boolean) -> Unit,
  collapsable: Boolean = false,
  infoText: String? = null,
  content: @Composable () -> Unit,
) {
  // Every section starts expanded. The flag lives only at this call site and resets when the
  // section leaves composition, for example when the custom proto toggle hides the checkboxes.
  var expanded by remember { mutableStateOf(true) }
  FormColumn(Modifier.padding(top = 6.dp)) {
    FormRow(horizontalArrangement = SPACE_BY_SMALL) {
      if (collapsable) {
        // The chevron shows whether the section is expanded, and clicking it toggles only local UI
        // state, not the model. It has no content description.
        Icon(
          JewelTheme.treeStyle.icons.chevron(expanded, false),
          null,
          Modifier.clickable(onClick = { expanded = !expanded }),
        )
      }
      CheckboxWithDescriptionSubText(infoText, enabled) {
        // A header click asks for true unless the group is fully On. For example, Off or
        // Indeterminate asks for true to select everything, and On asks for false. The lambda is
        // remembered with state as a key, so it is rebuilt whenever the state changes and never
        // compares against a stale value.
        TriStateCheckboxRow(
          groupName,
          state,
          remember(onCheckedChange, state) { { onCheckedChange(state != ToggleableState.On) } },
          enabled = enabled,
          textStyle =
            JewelTheme.defaultTextStyle.merge(
              TextStyle(
                if (enabled) Color.Unspecified else JewelTheme.globalColors.text.disabled
              )
            ),
        )
      }
    }
    // A section that cannot collapse always shows its content, whatever expanded holds.
    if (!collapsable || expanded) {
      // The 50dp start padding indents the child rows past the chevron and the header checkbox.
      Box(Modifier.padding(start = 50.dp)) { content() }
    }
  }
}

/**
 * Binds one SimpleCheckboxModel to a labelled checkbox. The text and any trailing content share a
 * single FormRow, so the trailing content follows the label.
 */
@Composable
private fun CheckboxRow(
  text: String,
  enabled: Boolean = true,
  model: SimpleCheckboxModel,
  infoText: String? = null,
  trailingContent: @Composable () -> Unit = {},
) {
  val checked by model.checked.collectAsState()
  CheckboxWithDescriptionSubText(infoText, enabled) {
    // This call resolves to the library checkbox row, which takes checked state and a callback by
    // position, not to the private model-based overload above.
    CheckboxRow(
      checked,
      remember(model) { model::onCheckedChange },
      enabled = enabled,
    ) {
      FormRow {
        Text(text)
        trailingContent()
      }
    }
  }
}

/**
 * Wraps a checkbox with a description line when infoText is given. The description is greyed out
 * when enabled is false.
 */
@Composable
private fun CheckboxWithDescriptionSubText(
  infoText: String?,
  enabled: Boolean,
  checkboxContent: @Composable () -> Unit,
) {
  // Without info text there is no description wrapper, so the checkbox is neither indented nor
  // recolored.
  if (infoText != null) {
    ComponentWithDescriptionSubText(
      infoText = infoText,
      // Indent the description so it lines up with the checkbox label.
      modifier =
        Modifier.padding(
          start =
            JewelTheme.checkboxStyle.metrics.checkboxSize.width +
              JewelTheme.checkboxStyle.metrics.iconContentGap
        ),
      textColor =
        if (!enabled) {
          JewelTheme.globalColors.text.disabled
        } else {
          // Null keeps the description's default text color.
          null
        },
      content = { checkboxContent() },
    )
  } else {
    checkboxContent()
  }
}
