package com.google.sherlock.frame.performance

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.OutlinedButton
import org.jetbrains.jewel.ui.component.Tooltip
import org.jetbrains.jewel.ui.icons.AllIconsKeys

@Composable
private fun deviceBoxRowContent(
  model: TimelinePanelModel,
  deviceStatusText: String,
  deviceStatus: DeviceStatus,
) {
  Row(
    modifier = Modifier.padding(4.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Caps the status area at 200dp so long status text cannot take up the row's width.
    Box(modifier = Modifier.widthIn(max = 200.dp)) {
      // Hovering the status body shows the same status text as the tooltip title.
      Tooltip(
        tooltip = {
          deviceBoxTooltipTitle(deviceStatusText)
        },
      ) {
        deviceBoxTooltipBody(deviceStatus, deviceStatusText)
      }
    }
    // Each click builds and shows a new DeviceDetailsPopup; nothing here reuses one already open.
    OutlinedButton(
      modifier = Modifier.padding(start = 16.dp),
      onClick = {
        DeviceDetailsPopup(model.project, model)
          .show()
      },
    ) {
      Icon(
        key = AllIconsKeys.Debugger.AnalyzeExceptions,
        contentDescription = "Details",
      )
    }
  }
}
