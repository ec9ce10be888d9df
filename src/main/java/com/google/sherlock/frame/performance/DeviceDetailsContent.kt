/*
 * Shows the device status as a form of bold labels and selectable values, branching on the
 * DeviceStatus subtype. For a connected device, it collects the name flow and the initialization
 * progress flow, so those rows update live. Model, serial, status and lock state are read again on
 * each recomposition. The states with no usable device show a single message instead.
 */
package com.google.sherlock.frame.performance

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.CombinedProgressState.ProgressState
import com.google.sherlock.common.composables.FormColumn
import com.google.sherlock.common.composables.FormRow
import org.jetbrains.jewel.ui.component.Text

/**
 * The details of the device the capture needs: for a connected one its name, model, serial, state and
 * initialization progress; otherwise what is missing.
 */
@Composable
fun DeviceDetailsContent(deviceStatus: DeviceStatus) {
  FormColumn(modifier = Modifier.padding(16.dp)) {
    when (deviceStatus) {
      DeviceStatus.PendingDiscovery -> Text("Searching for devices...")
      DeviceStatus.NoDevices -> Text("No devices connected.")
      is DeviceStatus.NoCompatibleDeviceConnected -> DetailRow("Required device", deviceStatus.targetId)
      is DeviceStatus.DeviceConnected -> {
        val device = deviceStatus.device
        val name by device.name.collectAsState()
        // collectAsState needs a starting value here, so the row shows "Not started" until the
        // combined progress emits.
        val initialization by device.initializationProgress.combinedProgress.collectAsState(ProgressState.NotStarted)
        // Falls back from the collected name to the model and then to the id, so the row never
        // shows an empty value.
        DetailRow("Name", name ?: device.model ?: device.id)
        DetailRow("Model", device.model ?: "Unknown")
        DetailRow("Serial", device.id)
        // The status enum's name, lowercased for display.
        DetailRow("State", device.status.name.lowercase())
        DetailRow("Screen", if (deviceStatus.isUnlocked) "Unlocked" else "Locked")
        DetailRow(
          "Initialization",
          when (val state = initialization) {
            ProgressState.NotStarted -> "Not started"
            ProgressState.InProgress -> "In progress"
            ProgressState.Success -> "Done"
            is ProgressState.Warning -> "Done with warnings: ${state.warning}"
            is ProgressState.Failure -> "Failed: ${state.error}"
          },
        )
      }
    }
  }
}

@Composable
private fun DetailRow(label: String, value: String) {
  FormRow {
    Text("$label:", fontWeight = FontWeight.Bold)
    // Only the value is selectable, so copying a serial does not pick up its label.
    SelectionContainer { Text(value) }
  }
}
