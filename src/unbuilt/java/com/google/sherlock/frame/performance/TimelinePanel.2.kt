/*
 * Composables for the timeline toolbar: a frame timing stats box, a device box and a task box.
 * Each one is wrapped in ToolbarBox and laid out as a vertically centred Row of texts and icons.
 * StatsBox and TaskBox take a CompactMode and drop or swap parts when it is compact. Only TaskBox
 * acts on the model: its button starts trace collection in a scope bound to the composition, or
 * cancels the job it started, depending on the model's collecting state.
 */
package com.google.sherlock.frame.performance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.sherlock.frame.benchmark.FrameTimingStatisticsProcessor
import kotlin.time.Duration.Companion.nanoseconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.DefaultButton
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/**
 * Shows the two fraction values followed by a percent sign, then the average time. The values are
 * inserted into the strings as the result returns them, so a fractionOf90 value v shows as "90<:
 * v%".
 */
@Composable
private fun StatsBox(stats: FrameTimingStatisticsProcessor.Result, compactMode: CompactMode) {
  // Width is capped at 380dp so the stats row cannot grow past that in the toolbar.
  ToolbarBox(modifier = Modifier.widthIn(max = 380.dp)) {
    Row(verticalAlignment = CenterVertically) {
      StatsText("90<", "${stats.fractionOf90()}%")

      StatsText("50<", "${stats.fractionOf50()}%")

      // In compact mode the row ends after the two fraction entries and the average is dropped;
      // the return leaves only the Row lambda, not StatsBox.
      if (compactMode.isCompact) return@Row

      // averageNs is turned into a Duration so it can be formatted with a time unit.
      StatsText("Avg", "${stats.averageNs.nanoseconds.formatted()}")
    }
  }
}

/**
 * Renders "label: value" as two bold 13sp texts, with the value in the theme's info text colour.
 * The 8dp horizontal padding spaces neighbouring entries apart.
 */
@Composable
private fun StatsText(label: String, text: String) {
  Box(modifier = Modifier.padding(horizontal = 8.dp)) {
    Row(verticalAlignment = CenterVertically) {
      // The colon and space are added here, so callers pass the bare label.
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
 * Status and text come from the caller. A click on the row sets isDeviceListOpen to true.
 */
@Composable
private fun DeviceBox(model: TimelinePanelModel, deviceStatus: DeviceStatus, deviceStatusText: String) {
  ToolbarBox {
    // The flag is remembered, so it survives recomposition, and it resets when DeviceBox leaves
    // the composition.
    var isDeviceListOpen by remember { mutableStateOf(false) }
    model.selectedDevice.collectAsState()

    Row(
        modifier = Modifier.clickable { isDeviceListOpen = true },
        verticalAlignment = CenterVertically,
    ) {
      // Device status indicator (green when online, yellow when offline, red when the RVA optimizer is down)
      Spacer(modifier = Modifier.size(8.dp))
      // A 4dp dot; a 50% corner radius on a square turns it into a circle.
      Box(
          modifier =
              Modifier.size(4.dp)
                  .background(
                      when (deviceStatus) {
                        // Any status not listed falls to the else branch and shows yellow, the
                        // same as OFFLINE.
                        DeviceStatus.ONLINE -> Color.Green
                        DeviceStatus.OFFLINE -> Color.Yellow
                        DeviceStatus.RVA_OPTIMIZER_DOWN -> Color.Red
                        else -> Color.Yellow
                      },
                      shape = RoundedCornerShape(50),
                  )
      )
      Icon(
          key = AllIconsKeys.Toolbar.ShowDevicePanel,
          contentDescription = "Connected device (click to open device selector)",
          Modifier.size(15.dp),
      )

      // The status text is shown exactly as the caller passes it.
      ToolbarText(deviceStatusText, fontWeight = FontWeight.Bold, fontSize = 13.sp)
    }
  }
}


/**
 * The status icon and the button label both come from combinedTasksStatus. Only the non-compact
 * button starts or cancels collection through the model.
 */
@Composable
private fun TaskBox(
    model: TimelinePanelModel,
    combinedTasksStatus: CombinedTasksStatus,
    compactMode: CompactMode,
) {
  // Read once outside the box so the click handler and the button label see the same value in a
  // given composition.
  val isCollecting by model.isCollecting().collectAsState()

  ToolbarBox {
    // This scope is bound to this point in the composition, so a collection launched from the
    // button is cancelled if TaskBox leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    var isTasksOpen by remember { mutableStateOf(false) }
    // Holds the job launched by the button so a later click can cancel it. It is remembered across
    // recompositions but lost when TaskBox leaves the composition.
    var collectionJob by remember { mutableStateOf<Job?>(null) }

    Row(verticalAlignment = CenterVertically) {
      // This when has no else branch, so a new CombinedTasksStatus case needs a branch here and in
      // the label below.
      Icon(
          key =
              when (combinedTasksStatus) {
                CombinedTasksStatus.IN_PROGRESS -> AllIconsKeys.RunConfigurations.TestInProgress
                CombinedTasksStatus.PASSED -> AllIconsKeys.RunConfigurations.TestPassed
                CombinedTasksStatus.FAILED -> AllIconsKeys.RunConfigurations.TestFailed
              },
          contentDescription = "Current task",
          modifier = Modifier.size(15.dp),
      )

      // Compact mode replaces the labelled button with an icon action.
      if (compactMode.isCompact) {
        IconActionButton(rememberShowTimelineTasksAction()) {}
      } else {
        // Trace: with isCollecting false, a click launches startCollectingTraces and stores the
        // job. With isCollecting true, it cancels the stored job. Every click also sets
        // isTasksOpen, and collectionJob is not cleared after it finishes or is cancelled.
        DefaultButton(
            onClick = {
              isTasksOpen = true
              if (!isCollecting) collectionJob = coroutineScope.launch { model.startCollectingTraces() }
              else collectionJob?.cancel()
            }
        ) {
          Text(
              text =
                  when (combinedTasksStatus) {
                    // Only the in-progress state depends on collection, switching between Start
                    // and Stop.
                    CombinedTasksStatus.IN_PROGRESS ->
                        if (isCollecting) "Stop" else "Start"

                    CombinedTasksStatus.PASSED -> "View"
                    CombinedTasksStatus.FAILED -> "Review"
                  },
              fontWeight = FontWeight.Bold,
              fontSize = 13.sp,
          )
        }
      }
    }
  }
}
