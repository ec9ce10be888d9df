/*
 * Builds a performance panel: a toolbar row with a screenshot thumbnail, frame timing statistics,
 * device status, task status and a RenderDoc export button, above an embedded Perfetto timeline or
 * a status placeholder. TimelinePanel collects the model's flows as Compose State and passes them
 * down either as State objects or as plain values, while TaskBox and the RenderDoc button collect
 * their own flows. The width measured by BoxWithConstraints selects a CompactMode, which drops
 * statistics and folds the task buttons into an overflow popup as space shrinks. User actions go
 * back to the model (sequential checkbox, enqueueRenderDocCapture, cancelCollection) or open
 * popups for the screenshot, device details and task details.
 */
package com.google.sherlock.frame.performance

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import com.android.tools.sherlock.common.system.perfetto.models.tracks.common.TrackBuilderConfig
import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.android.tools.sherlock.common.system.views.perfetto.PerfettoView
import com.google.sherlock.frame.benchmark.FrameTimingStatisticsProcessor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.Locale
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.Orientation
import org.jetbrains.jewel.ui.component.CheckboxRow
import org.jetbrains.jewel.ui.component.CircularProgressIndicator
import org.jetbrains.jewel.ui.component.Divider
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.IconButton
import org.jetbrains.jewel.ui.component.MenuScope
import org.jetbrains.jewel.ui.component.OutlinedButton
import org.jetbrains.jewel.ui.component.PopupMenu
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.Tooltip
import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.jewel.ui.icons.AllIconsKeys

private const val MS_TO_NS = 1e6
private const val DETAILS = "Details"
private const val END_ALL_TASKS = "End All Tasks"

/**
 * Entry composable for the panel. The header flows are collected here and handed to
 * timelinePanelBoxContent as State objects, so their values are read inside the BoxWithConstraints
 * content rather than in this scope. The timeline area below picks a Perfetto file, or shows a
 * status message when the chosen file is null.
 */
@Composable
fun TimelinePanel(model: TimelinePanelModel) {
  val deviceStatus = model.deviceStatus.collectAsState()
  val deviceStatusText = model.deviceStatusText.collectAsState()
  val combinedTasksStatus = model.combinedTasksStatus.collectAsState()
  val frameTimingStats = model.frameTimingStats.collectAsState()
  val screenshotImage = model.screenshotImage.collectAsState()
  val isCollecting by model.isCollecting.collectAsState()

  Box {
    Column {
      BoxWithConstraints(Modifier.fillMaxWidth()) {
        timelinePanelBoxContent(
          model,
          screenshotImage,
          frameTimingStats,
          deviceStatus,
          deviceStatusText,
          combinedTasksStatus,
        )
      }

      val timelinePerfettoFile by model.timelinePerfettoFile.collectAsState()
      val timelineSequentialPerfettoFile by model.timelineSequentialPerfettoFile.collectAsState()
      val sequentialCheckboxChecked by model.sequentialCheckboxModel.checked.collectAsState()
      // The flag is read once and kept by remember, so a later change to the flag only takes
      // effect after the panel leaves composition and is composed again.
      val isSequentialTimelineEnabled = remember { FeatureFlags.sequentialTimelineEnabled.get() }
      if (isSequentialTimelineEnabled) {
        val checked = sequentialCheckboxChecked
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
      // The sequential file is used only when the flag is on and the checkbox is checked. If the
      // flag is off, the regular file is shown even when the checkbox model still holds true.
      val selectedTimelineVirtualFile =
        if (isSequentialTimelineEnabled && sequentialCheckboxChecked) {
          timelineSequentialPerfettoFile
        } else {
          timelinePerfettoFile
        }
      if (selectedTimelineVirtualFile != null) {
        // The view for the selected file comes from the model, using the frame profiler view
        // config and a track config that adds task tracks.
        val view =
          model.getOrCreatePerfettoView(
            selectedTimelineVirtualFile,
            TimelinePanelModel.FRAME_PROFILER_PERFETTO_VIEW_CONFIG,
            TrackBuilderConfig(
              shouldAddTasksTracks = true,
            ),
          )
        // The lambda is keyed on the view instance, so SwingPanel gets a new factory only when the
        // model returns a different view object.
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
          // This placeholder appears whenever the selected mode has no trace file yet. The message
          // depends on the device state.
          when (val status = deviceStatus.value) {
            is DeviceStatus.NoDevices,
            is DeviceStatus.NoCompatibleDeviceConnected -> {
              // The text joins the device status text and the model's required device text, each
              // followed by a period.
              StatusIcon(
                AllIconsKeys.General.Error,
                "Error",
                "${deviceStatusText.value}. ${model.requiredDeviceText}.",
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
                  Text(deviceStatusText.value)
                }
              }
            }
          }
        }
      }
    }
  }
}

/**
 * Bordered container for one toolbar section. fillMaxHeight makes each section as tall as the
 * toolbar row, because that row sizes its height with IntrinsicSize.Min.
 */
@Composable
private fun ToolbarBox(
  modifier: Modifier = Modifier,
  content: @Composable () -> Unit,
) {
  Box(
    modifier =
      modifier
        .fillMaxHeight()
        .border(width = 1.dp, color = JewelTheme.globalColors.borders.normal),
    contentAlignment = Alignment.CenterStart,
  ) {
    content()
  }
}

/**
 * Overflow menu used in extra compact mode. The local expanded flag is set to true by the eye
 * button and set back to false by a dismiss or by either menu item before its callback runs.
 */
@Composable
private fun TaskOverflowButton(
  onShowDetails: () -> Unit,
  onEndAllTasks: () -> Unit,
  isCollecting: Boolean,
) {
  val expanded = remember { mutableStateOf(false) }
  // Box anchoring the popup to the overflow button.
  Box(contentAlignment = Alignment.TopStart) {
    IconButton(
      modifier = Modifier.padding(horizontal = 4.dp),
      onClick = { expanded.value = true },
    ) {
      Icon(key = AllIconsKeys.General.InspectionsEye, contentDescription = "More options")
    }
    if (expanded.value) {
      // Places the popup to the right of the anchor, vertically centered on it.
      val positioner =
        remember {
          // The popup's left edge sits on the anchor's right edge, and its vertical centre lines
          // up with the anchor's. Example: anchor top 100 and height 30 with a popup height of 70
          // gives y = 100 + (30 - 70) / 2 = 80, so the popup extends 20 px above and below the
          // anchor. The division is integer division.
          object : PopupPositionProvider {
            override fun calculatePosition(
              anchorBounds: IntRect,
              windowSize: IntSize,
              layoutDirection: LayoutDirection,
              popupContentSize: IntSize,
            ): IntOffset {
              val alignToXPosition = anchorBounds.right
              val alignToYPosition =
                anchorBounds.top + (anchorBounds.height - popupContentSize.height) / 2
              return IntOffset(alignToXPosition, alignToYPosition)
            }
          }
        }

      // The dismiss handler closes the menu and returns true, which reports the request as
      // handled.
      PopupMenu(
        onDismissRequest = {
          expanded.value = false
          true
        },
        popupPositionProvider = positioner,
        popupProperties = PopupProperties(focusable = true),
      ) {
        // Show details is always enabled; End all tasks stays disabled unless collecting.
        selectableItem(
          selected = false,
          enabled = true,
          onClick = {
            expanded.value = false
            onShowDetails()
          },
        ) {
          Text("Show details")
        }

        selectableItem(
          selected = false,
          enabled = isCollecting,
          onClick = {
            expanded.value = false
            onEndAllTasks()
          },
        ) {
          Text("End all tasks")
        }
      }
    }
  }
}

// Toolbar text and status icon composables. The status icon variants lay out a small icon
// beside a line of text.
@Composable
private fun ToolbarText(
  text: String,
  modifier: Modifier = Modifier,
  fontWeight: FontWeight? = null,
  fontSize: TextUnit = TextUnit.Unspecified,
  color: Color = Color.Unspecified,
) {
  // Text is limited to one line with an ellipsis, so long status strings stay inside the
  // fixed-width toolbar sections, such as the 200 dp device area and the 190 dp task area.
  Text(
    text = text,
    modifier = modifier,
    fontSize = fontSize,
    color = color,
    fontWeight = fontWeight,
    maxLines = 1,
    overflow = TextOverflow.Ellipsis,
  )
}

/**
 * Compact icon and text pair for the toolbar. It truncates through ToolbarText.
 */
@Composable
private fun ToolbarStatusIcon(key: IconKey, contentDescription: String, text: String) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    Icon(
      key = key,
      contentDescription = contentDescription,
      modifier = Modifier.padding(end = 8.dp),
    )
    ToolbarText(text)
  }
}

/**
 * Same layout as ToolbarStatusIcon, but it uses plain Text that can wrap, so full messages fit in
 * the large timeline placeholder area.
 */
@Composable
fun StatusIcon(key: IconKey, contentDescription: String, text: String) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    Icon(
      key = key,
      contentDescription = contentDescription,
      modifier = Modifier.padding(end = 8.dp),
    )
    Text(text)
  }
}

/**
 * Fixed 70 by 40 dp slot. A present bitmap is cropped to fill the slot and opens a ScreenshotPopup
 * with that same bitmap when clicked. A null bitmap shows a grey filled box, which keeps the
 * toolbar layout stable.
 */
@Composable
private fun ScreenshotThumbnail(project: Project, imageBitmap: ImageBitmap?) {
  Box(
    modifier = Modifier
      .height(40.dp)
      .width(70.dp),
    contentAlignment = Alignment.Center
  ) {
    if (imageBitmap != null) {
      Image(
        bitmap = imageBitmap,
        contentDescription = "Screenshot",
        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).clickable {
          ScreenshotPopup(project, imageBitmap).show()
        },
        contentScale = ContentScale.Crop
      )
    } else {
      Box(
        modifier = Modifier
          .fillMaxSize()
          .background(JewelTheme.globalColors.borders.disabled)
      )
    }
  }
}

// Larger values are shown with fewer decimal places.
private fun formatValue(valueMs: Double): String {
  // Thresholds work as follows: 5.4321 gives "5.432", 16.6667 gives "16.67", 123.456 gives
  // "123.5", and 1234.9 gives "1234" because toInt truncates rather than rounds. Locale.US keeps
  // the decimal separator as a dot whatever the system locale.
  return if (valueMs < 10.0) {
    String.format(Locale.US, "%.3f", valueMs)
  } else if (valueMs < 100.0) {
    String.format(Locale.US, "%.2f", valueMs)
  } else if (valueMs < 1000.0) {
    String.format(Locale.US, "%.1f", valueMs)
  } else {
    valueMs.toInt().toString()
  }
}

/**
 * A null average gives "---". Otherwise nanoseconds are divided by one million and formatted.
 * Example: averageNs 16_666_667 with marginOfErrorNs 250_000 gives "16.67 ms ± 0.250 ms", and a
 * null margin gives just "16.67 ms".
 */
private fun formatDuration(averageNs: Double?, marginOfErrorNs: Double?): String {
  if (averageNs == null) return "---"
  val avgMs = averageNs / 1_000_000.0
  val avgStr = formatValue(avgMs)
  return if (marginOfErrorNs != null) {
    val moeMs = marginOfErrorNs / 1_000_000.0
    val moeStr = formatValue(moeMs)
    String.format(Locale.US, "%s ms ± %s ms", avgStr, moeStr)
  } else {
    String.format(Locale.US, "%s ms", avgStr)
  }
}

private fun isRenderDocExportActive(isRenderDocExportActiveDelegate: State<Boolean>): Boolean = isRenderDocExportActiveDelegate.value

private fun timelinePerfettoFile(timelinePerfettoFileDelegate: State<VirtualFile?>): VirtualFile? = timelinePerfettoFileDelegate.value

private fun timelineSequentialPerfettoFile(timelineSequentialPerfettoFileDelegate: State<VirtualFile?>): VirtualFile? = timelineSequentialPerfettoFileDelegate.value

private fun sequentialChecked(sequentialCheckedDelegate: State<Boolean>): Boolean = sequentialCheckedDelegate.value

private fun deviceStatus(deviceStatusDelegate: State<DeviceStatus>): DeviceStatus = deviceStatusDelegate.value

private fun deviceStatusText(deviceStatusTextDelegate: State<String>): String = deviceStatusTextDelegate.value

private fun combinedTasksStatus(combinedTasksStatusDelegate: State<CombinedTasksStatus>): CombinedTasksStatus = combinedTasksStatusDelegate.value

private fun frameTimingStatsValue(
  frameTimingStatsValueDelegate: State<FrameTimingStatisticsProcessor.Result?>): FrameTimingStatisticsProcessor.Result? = frameTimingStatsValueDelegate.value

private fun screenshotImage(screenshotImageDelegate: State<ImageBitmap?>): ImageBitmap? = screenshotImageDelegate.value

private fun isCollecting(isCollectingDelegate: State<Boolean>): Boolean = isCollectingDelegate.value

private fun taskBoxIsCollecting(isCollectingDelegate: State<Boolean>): Boolean = isCollectingDelegate.value

private fun taskOverflowExpanded(expandedDelegate: MutableState<Boolean>): Boolean = expandedDelegate.value

private fun setTaskOverflowExpanded(expandedDelegate: MutableState<Boolean>, value: Boolean) {
  expandedDelegate.value = value
}

@Composable
private fun TooltipText(tooltipText: String) {
  Text(tooltipText)
}

/**
 * Declared on BoxWithConstraintsScope so it can read maxWidth, which drives the compact mode for
 * the stats and task sections.
 */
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
      // Example widths: 1000 dp gives EXTRA_COMPACT, 1200 dp gives COMPACT, and exactly 1300 dp
      // gives NONE, because both comparisons are strict.
      maxWidth < 1100.dp -> CompactMode.EXTRA_COMPACT
      maxWidth < 1300.dp -> CompactMode.COMPACT
      else -> CompactMode.NONE
    }

  // IntrinsicSize.Min gives the row the height of its tallest child, which lets each ToolbarBox
  // fill that height so all borders line up.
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
    val isRenderDocExportActive = model.isRenderDocExportActive.collectAsState()
    // Export is enabled only when a device is connected and no export is already active. The
    // tooltip text states whichever condition is currently blocking it, or describes the action
    // when it is available.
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
        model.requiredDeviceText
      }
    Tooltip(tooltip = { TooltipText(tooltipText) }) {
      Box(contentAlignment = Alignment.TopStart) {
        // The bound function reference is remembered per model instance, so the button receives
        // the same onClick object across recompositions.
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

// Content of the stats box: the active duration, plus the total duration when not compact.
@Composable
private fun statsBoxContent(
    stats: FrameTimingStatisticsProcessor.Result?,
    compactMode: CompactMode,
) {
    Row(
        modifier = Modifier.fillMaxHeight().padding(horizontal = 4.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // EXTRA_COMPACT shows only the active average, with no margin of error. COMPACT shows the
        // active average and margin but hides the total. NONE adds a divider and the total
        // duration with its margin. A null stats result gives "---" for every shown value.
        val activeStats = stats?.activeDurationNs
        StatsText(
            label = "Active",
            text =
            formatDuration(
                averageNs = activeStats?.average,
                marginOfErrorNs =
                if (compactMode != CompactMode.EXTRA_COMPACT) activeStats?.marginOfError else null,
            ),
        )
        if (compactMode == CompactMode.NONE) {
            Divider(
                Orientation.Horizontal,
                Modifier.width(1.dp).fillMaxHeight(),
            )

            val totalStats = stats?.totalDurationNs
            StatsText(
                label = "Total",
                text = formatDuration(totalStats?.average, totalStats?.marginOfError),
            )
        }
    }
}

@Composable
private fun deviceBoxText(deviceStatusText: String) {
    Text(deviceStatusText)
}

/**
 * A connected device shows a success icon when it is unlocked and a warning icon when it is
 * locked. Both the no-devices and the incompatible-device cases show the error icon.
 */
@Composable
private fun deviceBoxStatus(deviceStatus: DeviceStatus, deviceStatusText: String) {
    when (deviceStatus) {
        is DeviceStatus.PendingDiscovery -> {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(
                    modifier = Modifier.padding(end = 8.dp),
                )

                ToolbarText(deviceStatusText)
            }
        }

        is DeviceStatus.NoDevices, is DeviceStatus.NoCompatibleDeviceConnected -> {
            ToolbarStatusIcon(AllIconsKeys.General.Error, "Error", deviceStatusText)
        }

        is DeviceStatus.DeviceConnected -> {
            ToolbarStatusIcon(
                key = if (deviceStatus.isUnlocked) AllIconsKeys.Status.Success else AllIconsKeys.General.Warning,
                contentDescription = if (deviceStatus.isUnlocked) "Success" else "Warning",
                text = deviceStatusText,
            )
        }
    }
}

/**
 * The status is capped at 200 dp and ellipsized, and the tooltip repeats the full status text. The
 * details button opens a DeviceDetailsPopup for the project and model.
 */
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
    Box(modifier = Modifier.widthIn(max = 200.dp)) {
      Tooltip(
        tooltip = {
          deviceBoxText(deviceStatusText)
        },
      ) {
        deviceBoxStatus(deviceStatus, deviceStatusText)
      }
    }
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

// Content of the task box: the combined task status, followed by the buttons for
// showing task details and ending all tasks (or an overflow button in extra compact mode).
@Composable
private fun TaskBoxContent(
  model: TimelinePanelModel,
  compactMode: CompactMode,
  combinedTasksStatus: CombinedTasksStatus,
  isCollectingState: State<Boolean>,
) {
  Row(modifier = Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
    Row(modifier = Modifier.width(190.dp), verticalAlignment = Alignment.CenterVertically) {
      // The status has a priority order: any in-progress task shows the spinner; otherwise pending
      // tasks with no failures show "Tasks pending"; otherwise it is reported as complete.
      // Example: 0 in progress, 2 failed and 1 not started gives a warning icon with "Tasks
      // complete - 2 errors", even though one task has not started.
      val isRunning = combinedTasksStatus.inProgressCount > 0
      val hasErrors = combinedTasksStatus.failedCount > 0
      val hasPending = combinedTasksStatus.notStartedCount > 0
      Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = 4.dp)) {
        if (isRunning) {
          CircularProgressIndicator(Modifier.padding(end = 8.dp))
          ToolbarText("Running tasks")
        } else if (hasPending && !hasErrors) {
          ToolbarStatusIcon(AllIconsKeys.General.History, "Status", "Tasks pending")
        } else {
          val iconKey = if (hasErrors) AllIconsKeys.General.Warning else AllIconsKeys.Status.Success
          val errorSuffix =
            if (hasErrors && combinedTasksStatus.failedCount == 1) " - 1 error"
            else if (hasErrors) " - ${combinedTasksStatus.failedCount} errors"
            else ""
          ToolbarStatusIcon(iconKey, "Status", "Tasks complete$errorSuffix")
        }
      }
    }
    // Both actions are shared by the overflow menu and the full-size buttons. Ending tasks calls
    // cancelCollection on the model.
    val onShowDetails = { ProfilingTaskDetailsPopup(model.project, model).show() }
    val onEndAllTasks = { model.cancelCollection() }
    // In extra compact mode both actions move into the overflow popup, which saves the width of
    // two buttons. End all tasks stays tied to the collecting state in both layouts.
    if (compactMode == CompactMode.EXTRA_COMPACT) {
      TaskOverflowButton(onShowDetails, onEndAllTasks, isCollectingState.value)
    } else {
      Spacer(Modifier.width(24.dp))
      OutlinedButton(onClick = onShowDetails) {
        ToolbarText(
          text = "Tasks",
          fontSize = 11.sp,
          fontWeight = FontWeight(400),
          modifier = Modifier,
        )
      }
      Spacer(Modifier.width(8.dp))
      OutlinedButton(onClick = onEndAllTasks, enabled = isCollectingState.value) {
        ToolbarText(
          text = "End All Tasks",
          fontSize = 11.sp,
          fontWeight = FontWeight(400),
          modifier = Modifier,
        )
      }
    }
  }
}

// Closes the task overflow popup and consumes the dismiss request.
private fun taskOverflowDismiss(expanded: MutableState<Boolean>, inputMode: InputMode): Boolean {
  expanded.value = false
  return true
}

private fun taskOverflowShowDetailsClick(onShowDetails: () -> Unit, expanded: MutableState<Boolean>) {
  expanded.value = false
  onShowDetails()
}

private fun taskOverflowEndAllClick(onEndAllTasks: () -> Unit, expanded: MutableState<Boolean>) {
  expanded.value = false
  onEndAllTasks()
}

private fun MenuScope.taskOverflowMenu(isCollecting: Boolean, onShowDetails: () -> Unit, expanded: MutableState<Boolean>, onEndAllTasks: () -> Unit) {
  selectableItem(
    selected = false,
    content = { Text("Show details") },
    onClick = { taskOverflowShowDetailsClick(onShowDetails, expanded) },
  )
  // Ending tasks is only offered while collection is running.
  selectableItem(
    selected = false,
    content = { Text("End all tasks") },
    onClick = { taskOverflowEndAllClick(onEndAllTasks, expanded) },
    enabled = isCollecting,
  )
}

/**
 * Label and value are both bold at 13 sp. The value uses the theme's info text colour to stand
 * apart from its label.
 */
@Composable
private fun StatsText(label: String, text: String) {
  Box(modifier = Modifier.padding(horizontal = 8.dp)) {
    Row(verticalAlignment = CenterVertically) {
      ToolbarText("$label: ", fontWeight = FontWeight.Bold, fontSize = 13.sp)

      ToolbarText(
          text = text,
          fontWeight = FontWeight.Bold,
          fontSize = 13.sp,
          color = JewelTheme.globalColors.text.info,
      )
    }
  }
}

/**
 * Stats section, capped at 380 dp wide so the Active and Total values cannot crowd out the device
 * and task sections.
 */
@Composable
private fun StatsBox(stats: FrameTimingStatisticsProcessor.Result?, compactMode: CompactMode) {
  ToolbarBox(modifier = Modifier.widthIn(max = 380.dp)) { statsBoxContent(stats, compactMode) }
}

/**
 * Device section. It takes its natural width inside the shared bordered container.
 */
@Composable
private fun DeviceBox(model: TimelinePanelModel, deviceStatus: DeviceStatus, deviceStatusText: String) {
  ToolbarBox { deviceBoxRowContent(model, deviceStatusText, deviceStatus) }
}

/**
 * Collects isCollecting itself and passes the State down, so the enabled state of End All Tasks
 * follows the model's collecting flag.
 */
@Composable
private fun TaskBox(
    model: TimelinePanelModel,
    combinedTasksStatus: CombinedTasksStatus,
    compactMode: CompactMode,
) {
  val isCollecting = model.isCollecting.collectAsState()

  ToolbarBox { TaskBoxContent(model, compactMode, combinedTasksStatus, isCollecting) }
}
