/*
 * Renders the capture form's device picker from state flows exposed by DeviceSelectionModel: the
 * device list, the current selection, whether initial discovery has finished, and the selected
 * device's details. Picking a device only invokes the onDeviceSelected callback, so the dropdown
 * reflects a new choice once the model's selectedItem changes. For the selected device,
 * loadingMessage turns its combined initialization progress and per-step progress into a status
 * icon with a Retry link, and ErrorMessage shows a failure text below the dropdown. A GPU
 * description line is always drawn beneath.
 */
package com.google.sherlock.workflow.capture.newcapture.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.style.TextOverflow

import com.google.sherlock.common.CombinedProgressState
import com.google.sherlock.common.composables.ComponentWithValidationTooltip
import com.google.sherlock.common.composables.DescriptionSubText
import com.google.sherlock.common.composables.FormRow
import com.google.sherlock.common.composables.SPACE_BY_SMALL
import com.google.sherlock.register.Device
import com.intellij.openapi.ide.CopyPasteManager

import kotlinx.coroutines.delay

import kotlin.time.Duration.Companion.seconds

import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.Outline
import org.jetbrains.jewel.ui.component.Dropdown
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.IconButton
import org.jetbrains.jewel.ui.component.Link
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/** The text to display when there are no connected devices. */
private const val NO_CONNECTED_DEVICES = "No connected devices"

/** The text to display when the device loading is in progress. */
private const val LOADING_DEVICES = "Loading Devices..."

/**
 * Reads all model state with collectAsState, so any emission from these flows recomposes the form.
 */
@Composable
fun DeviceSelectionForm(model: DeviceSelectionModel, onDeviceSelected: (Device?) -> Unit) {
  val isInitialDiscoveryDone by model.isInitialDeviceDiscoveryDone.collectAsState()
  val selectedDevice by model.selectedItem.collectAsState()
  val deviceDetails by model.selectedDeviceDetails.collectAsState()
  val devices by model.items.collectAsState()

  // Falls back to "Unknown" only when no details exist; with vendor "V" and name "N" the line
  // reads "GPU: V N".
  val gpuInfo =
    deviceDetails?.let {
      val vendor = it.gpuInfo.gpuVendor
      val name = it.gpuInfo.gpuName
      "$vendor $name"
    } ?: "Unknown"

  Column {
    LabeledFormRow(label = "Device:") {
      // The validation text is passed only for an empty device list; otherwise null is passed.
      ComponentWithValidationTooltip(
        popupText = if (devices.isEmpty()) "Must connect a device" else null
      ) {
        // An empty list both disables the dropdown and gives it the error outline, so the user
        // cannot open an empty menu.
        Dropdown(
          modifier = Modifier.fillMaxWidth(),
          enabled = devices.isNotEmpty(),
          outline = if (devices.isEmpty()) Outline.Error else Outline.None,
          menuContent = {
            for (device in devices) {
              // Selection is matched by equality against the model's selectedItem, not by index.
              selectableItem(selected = selectedDevice == device, onClick = {
                onDeviceSelected(device)
              }) {
                TruncatedText(toDisplayString(device))
              }
            }
          },
        ) {
          FormRow(modifier = Modifier.fillMaxWidth()) {
            // Label order: the selected device's string, else "No connected devices" once
            // discovery is done, else "Loading Devices...". takeUnless yields null while discovery
            // is unfinished, which routes to the loading text.
            TruncatedText(
              selectedDevice?.let { toDisplayString(it) }
                ?: (NO_CONNECTED_DEVICES.takeUnless { !isInitialDiscoveryDone } ?: LOADING_DEVICES),
              modifier = Modifier.weight(1f, fill = false),
            )
            // The status indicator appears only while a device is selected.
            selectedDevice?.let { loadingMessage(it.initializationProgress, model) }
          }
        }
      }
    }

    // Show error details immediately below the dropdown if it failed
    selectedDevice?.let { device ->
      val progress by
        device.initializationProgress.combinedProgress.collectAsState(
          CombinedProgressState.ProgressState.NotStarted
        )

      (progress as? CombinedProgressState.ProgressState.Failure)?.let { failure ->
        ErrorMessage(failure.error)
      }
    }

    // GPU info.
    LabeledFormRow("") { DescriptionSubText(text = "GPU: $gpuInfo", modifier = Modifier.padding(top = 4.dp)) }
  }

}

/**
 * Collects the combined progress with NotStarted as its initial value, plus each initialization
 * step's own state, and picks one status row from the combined state.
 */
@Composable
private fun loadingMessage(
  deviceLoadingState: Device.DeviceInitializationProgress,
  model: DeviceSelectionModel,
) {
  val progress by
    deviceLoadingState.combinedProgress.collectAsState(CombinedProgressState.ProgressState.NotStarted)

  // The step states are collected on every composition, but only the InProgress branch reads them.
  val sdkCheck by deviceLoadingState.sdkCheck.collectAsState()
  val deviceProperties by deviceLoadingState.deviceProperties.collectAsState()
  val apaApk by deviceLoadingState.apaApk.collectAsState()
  val gfxrApk by deviceLoadingState.gfxrApk.collectAsState()
  val packages by deviceLoadingState.packages.collectAsState()
  val perfettoCapabilities by deviceLoadingState.perfettoCapabilities.collectAsState()
  val gpuCounters by deviceLoadingState.gpuCounters.collectAsState()

  // NotStarted shows a warning that the device is still awaited.
  when (val state = progress) {
    is CombinedProgressState.ProgressState.Success -> Icon(AllIconsKeys.Status.Success, "Success")
    is CombinedProgressState.ProgressState.Failure ->
      FormRow(horizontalArrangement = SPACE_BY_SMALL) {
        Icon(AllIconsKeys.General.Error, "Error")
        // Retry goes through the model rather than the device, so it targets whatever device is
        // currently selected.
        Link(text = "(Retry)", onClick = { model.reinitializeSelectedDevice() })
      }
    is CombinedProgressState.ProgressState.Warning ->
      FormRow(horizontalArrangement = SPACE_BY_SMALL) {
        // A warning keeps the Retry link and appends the warning text.
        Icon(AllIconsKeys.General.Warning, "Warning")
        Link(text = "(Retry)", onClick = { model.reinitializeSelectedDevice() })
        TruncatedText(state.warning)
      }
    is CombinedProgressState.ProgressState.NotStarted -> FormRow(horizontalArrangement = SPACE_BY_SMALL) {
      Icon(key = AllIconsKeys.General.Warning, contentDescription = "Warning")
      TruncatedText("Waiting for device")
    }
    is CombinedProgressState.ProgressState.InProgress -> {
      // Lists only steps still in progress, in fixed order; if just sdkCheck and packages are
      // running the row reads "Loading SDK check, Packages".
      val loadingComponents =
        listOfNotNull(
            sdkCheck.takeIfInProgress("SDK check"),
            deviceProperties.takeIfInProgress("Device properties"),
            apaApk.takeIfInProgress("APA APK"),
            gfxrApk.takeIfInProgress("GFXR APK"),
            packages.takeIfInProgress("Packages"),
            perfettoCapabilities.takeIfInProgress("Capabilities"),
            gpuCounters.takeIfInProgress("GPU Counters"),
          )
          .joinToString(", ")
      FormRow(horizontalArrangement = SPACE_BY_SMALL) {
        Icon(AllIconsKeys.Actions.Download, "Loading")
        TruncatedText("Loading $loadingComponents")
      }
    }
  }
}

/**
 * Shows the error on up to two lines. A copy button appears only when the text overflows.
 */
@Composable
private fun ErrorMessage(error: String) {
  // Keyed on error, so a new message recomputes truncation from scratch; isCopied is not keyed and
  // survives error changes.
  var isTruncated by remember(error) { mutableStateOf(false) }
  var isCopied by remember { mutableStateOf(false) }
  // Newlines become spaces so the two-line limit counts visual lines, not embedded breaks.
  val displayText = remember(error) { error.replace('\n', ' ').trim() }

  LabeledFormRow(label = "") {
    FormRow(modifier = Modifier.padding(top = 4.dp)) {
      // weight with fill = false lets short text take only its width while leaving room for the
      // copy control.
      SelectionContainer(modifier = Modifier.weight(1f, fill = false)) {
        Text(
          text = displayText,
          color = JewelTheme.globalColors.text.error,
          fontSize = 12.sp,
          overflow = TextOverflow.Ellipsis,
          maxLines = 2,
          onTextLayout = { isTruncated = it.hasVisualOverflow },
        )
      }
      if (isTruncated) {
        if (isCopied) {
          // The effect starts when the "Copied" branch enters composition and resets the flag
          // after one second, bringing the copy button back.
          LaunchedEffect(Unit) {
            delay(1.seconds)
            isCopied = false
          }
          Text(text = "Copied", color = JewelTheme.globalColors.text.info, fontSize = 12.sp)
        } else {
          // Copies the original error, with its newlines, not the flattened display text.
          IconButton(
            onClick = {
              CopyPasteManager.copyTextToClipboard(error)
              isCopied = true
            }
          ) {
            Icon(key = AllIconsKeys.Actions.Copy, contentDescription = "Copy error message")
          }
        }
      }
    }
  }
}

/**
 * Maps a step to its label only when it is InProgress, so listOfNotNull drops every other step.
 */
private fun CombinedProgressState.ProgressState.takeIfInProgress(name: String): String? {
  return if (this is CombinedProgressState.ProgressState.InProgress) name else null
}

/**
 * Single-line text with an ellipsis, used for every label whose length depends on device data.
 */
@Composable
internal fun TruncatedText(text: String, modifier: Modifier = Modifier) =
  Text(text = text, modifier = modifier, overflow = TextOverflow.Ellipsis, maxLines = 1)

/**
 * Composable because it collects the device's name flow, so labels update when the name arrives.
 */
@Composable
private fun toDisplayString(device: Device): String {
  val name by device.name.collectAsState()
  // Prefers the name over the model and skips both when null. For example, with name null, model
  // "M", id "7" and a status S other than ONLINE, the label is "M [7] [S]".
  val parts = buildList {
    (name ?: device.model)?.let { add(it) }
    add("[${device.id}]")
    // The status tag is appended only for devices that are not ONLINE.
    if (device.status != Device.Status.ONLINE) {
      add("[${device.status}]")
    }
  }
  return parts.joinToString(separator = " ")
}
