package com.google.sherlock.frame.performance

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.unit.dp
import com.android.tools.sherlock.common.system.perfetto.models.tracks.common.TrackBuilderConfig
import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.android.tools.sherlock.common.system.views.perfetto.PerfettoView
import org.jetbrains.jewel.ui.component.CheckboxRow
import org.jetbrains.jewel.ui.component.CircularProgressIndicator
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

private const val MS_TO_NS = 1e6
private const val DETAILS = "Details"
private const val END_ALL_TASKS = "End All Tasks"

@Composable
fun TimelinePanel(model: TimelinePanelModel) {
  val deviceStatus by model.deviceStatus.collectAsState()
  val deviceStatusText by model.deviceStatusText.collectAsState()
  val combinedTasksStatus by model.combinedTasksStatus.collectAsState()
  val frameTimingStats by model.frameTimingStats.collectAsState()
  val screenshotImage by model.screenshotImage.collectAsState()
  val isCollecting by model.isCollecting.collectAsState()

  Box {
    Column {
      BoxWithConstraints(Modifier.fillMaxWidth()) {
        // The constraints scope is passed on so the content can size itself to the available
        // width.
        timelineContent(
          model,
          screenshotImage,
          frameTimingStats,
          deviceStatus,
          deviceStatusText,
          combinedTasksStatus,
          this,
        )
      }

      val timelinePerfettoFile by model.timelinePerfettoFile.collectAsState()
      val timelineSequentialPerfettoFile by model.timelineSequentialPerfettoFile.collectAsState()
      val sequentialCheckboxChecked by model.sequentialCheckboxModel.checked.collectAsState()
      // Read once and remembered, so a flag change takes effect only after this panel leaves and
      // re-enters composition.
      val isSequentialTimelineEnabled = remember { FeatureFlags.sequentialTimelineEnabled.get() }
      if (isSequentialTimelineEnabled) {
        val checked = sequentialCheckboxChecked
        // The change callback is remembered per model so recompositions keep passing the same
        // lambda instance.
        CheckboxRow(
          checked = checked,
          onCheckedChange =
            remember(model) {
              { isChecked: Boolean -> model.sequentialCheckboxModel.onCheckedChange(isChecked) }
            },
          modifier = Modifier.padding(start = 8.dp, top = 8.dp),
        ) {
          Text("Use sequential operations timeline")
        }
      }
      // The checkbox state counts only while the flag is on, so a checked value left over with the
      // flag off still selects the regular file.
      val selectedTimelineVirtualFile =
        if (isSequentialTimelineEnabled && sequentialCheckboxChecked) {
          timelineSequentialPerfettoFile
        } else {
          timelinePerfettoFile
        }
      // With no trace file to show, the area reports the device status instead.
      if (selectedTimelineVirtualFile != null) {
        // Runs on every recomposition while a file is selected.
        val view =
          model.getOrCreatePerfettoView(
            selectedTimelineVirtualFile,
            TimelinePanelModel.FRAME_PROFILER_PERFETTO_VIEW_CONFIG,
            TrackBuilderConfig(
              shouldAddTasksTracks = true,
            ),
          )
        // Keyed on the view so the factory lambda keeps the same identity across recompositions
        // and is replaced only when a different view is returned.
        val factory: () -> PerfettoView = remember(view) { { view } }
        SwingPanel(
          factory = factory,
          modifier = Modifier.fillMaxWidth().fillMaxHeight().padding(bottom = 8.dp),
        )
      } else {
        Box(
          Modifier.fillMaxWidth().fillMaxHeight().padding(bottom = 8.dp),
          contentAlignment = Alignment.Center,
        ) {
          when (val status = deviceStatus) {
            is DeviceStatus.NoDevices,
            is DeviceStatus.NoCompatibleDeviceConnected -> {
              StatusIcon(
                AllIconsKeys.General.Error,
                "Error",
                "$deviceStatusText. ${model.requiredDeviceText}.",
              )
            }
            is DeviceStatus.DeviceConnected -> {
              if (isCollecting) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                  CircularProgressIndicator(modifier = Modifier.padding(end = 8.dp))
                  Text("Device connected. Tasks are running.")
                }
              } else {
                SelectionContainer {
                  // Device is connected and no tasks are running.
                }
              }
            }
            is DeviceStatus.PendingDiscovery -> {
              Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.padding(end = 8.dp))
                SelectionContainer {
                  Text(deviceStatusText)
                }
              }
            }
          }
        }
      }
    }
  }
}
