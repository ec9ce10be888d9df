package com.google.sherlock.frame.performance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.google.sherlock.frame.benchmark.FrameTimingStatisticsProcessor
import org.jetbrains.jewel.ui.component.OutlinedButton
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.Tooltip

@Composable
private fun BoxWithConstraintsScope.timelinePanelBoxContent(
  model: TimelinePanelModel,
  screenshotImage: State<ImageBitmap?>,
  frameTimingStats: State<FrameTimingStatisticsProcessor.Result?>,
  deviceStatus: State<DeviceStatus>,
  deviceStatusText: State<String>,
  combinedTasksStatus: State<CombinedTasksStatus>,
) {
  // Pick how compact the row should be from the available width.
  val compactMode =
    when {
      // Thresholds are checked narrowest first: under 1100dp is EXTRA_COMPACT, 1100 to 1299dp is
      // COMPACT. Swapping the two lines would make EXTRA_COMPACT unreachable.
      maxWidth < 1100.dp -> CompactMode.EXTRA_COMPACT
      maxWidth < 1300.dp -> CompactMode.COMPACT
      else -> CompactMode.NONE
    }

  // IntrinsicSize.Min makes the row only as tall as its children's minimum intrinsic heights.
  Row(
    modifier = Modifier.fillMaxWidth().padding(8.dp).height(IntrinsicSize.Min),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // first section
    ScreenshotThumbnail(model.project, screenshotImage.value)

    StatsBox(frameTimingStats.value, compactMode)

    // second section
    DeviceBox(model, deviceStatus.value, deviceStatusText.value)

    // third section
    TaskBox(model, combinedTasksStatus.value, compactMode)

    // fourth section
    val isRenderDocExportActive = model.isRenderDocExportActive().collectAsState()
    // Export is allowed only while a device is connected and no RenderDoc export is running or
    // queued. The tooltip below branches on the same two conditions, so change them together.
    val isRenderDocExportEnabled =
      deviceStatus.value is DeviceStatus.DeviceConnected && !isRenderDocExportActive.value
    val tooltipText =
      if (deviceStatus.value is DeviceStatus.DeviceConnected) {
        if (isRenderDocExportActive.value) {
          "Export to RenderDoc is already in progress or queued."
        } else {
          "Generate an equivalent RenderDoc trace (.rdc) file. It will be placed next to the .gfxr file."
        }
      } else {
        // When no device is connected, the tooltip explains why the button is disabled.
        model.requiredDeviceText
      }
    Tooltip(tooltip = { tooltipContent(tooltipText) }) {
      Box(contentAlignment = Alignment.TopStart) {
        // Keyed on model, so recompositions reuse the same click handler until the model changes.
        OutlinedButton(
          onClick = remember(model) { model::enqueueRenderDocCapture },
          enabled = isRenderDocExportEnabled,
        ) {
          Text("Create rdc")
        }
      }
    }
  }
}

private fun sequentialCheckboxChanged(model: TimelinePanelModel, isChecked: Boolean) {
  model.sequentialCheckboxModel.onCheckedChange(isChecked)
}

@Composable
private fun deviceStatusTextLabel(deviceStatusText: State<String>) {
  Text(deviceStatusText.value)
}
