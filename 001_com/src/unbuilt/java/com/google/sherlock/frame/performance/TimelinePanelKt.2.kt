package com.google.sherlock.frame.performance

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.jewel.ui.component.CircularProgressIndicator
import org.jetbrains.jewel.ui.component.OutlinedButton
import org.jetbrains.jewel.ui.icons.AllIconsKeys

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
    // Fixed width keeps the buttons at the same offset whatever the status text length.
    Row(modifier = Modifier.width(190.dp), verticalAlignment = Alignment.CenterVertically) {
      val isRunning = combinedTasksStatus.inProgressCount > 0
      val hasErrors = combinedTasksStatus.failedCount > 0
      val hasPending = combinedTasksStatus.notStartedCount > 0
      Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = 4.dp)) {
        // Precedence: any in-progress task shows the spinner, even when others failed or are
        // pending; pending shows only with no failures, so failures outrank pending.
        if (isRunning) {
          CircularProgressIndicator(Modifier.padding(end = 8.dp))
          ToolbarText("Running tasks")
        } else if (hasPending && !hasErrors) {
          ToolbarStatusIcon(AllIconsKeys.General.History, "Status", "Tasks pending")
        } else {
          // "Complete" is also reached with pending tasks once any has failed; e.g. 0 running, 2
          // pending, 1 failed gives the warning icon and "Tasks complete - 1 error".
          val iconKey = if (hasErrors) AllIconsKeys.General.Warning else AllIconsKeys.Status.Success
          // Singular for exactly one failure; 3 failures give " - 3 errors".
          val errorSuffix =
            if (hasErrors && combinedTasksStatus.failedCount == 1) " - 1 error"
            else if (hasErrors) " - ${combinedTasksStatus.failedCount} errors"
            else ""
          ToolbarStatusIcon(iconKey, "Status", "Tasks complete$errorSuffix")
        }
      }
    }
    // Each click builds and shows a new popup.
    val onShowDetails = { ProfilingTaskDetailsPopup(model.project, model).show() }
    val onEndAllTasks = { model.cancelCollection() }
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
      // Ending tasks is enabled only while collecting, matching the flag passed to the overflow
      // button.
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
