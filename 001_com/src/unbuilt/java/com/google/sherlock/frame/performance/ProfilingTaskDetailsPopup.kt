package com.google.sherlock.frame.performance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.android.tools.sherlock.common.system.common.composables.ComposePopup
import com.google.sherlock.common.CombinedProgressState
import com.intellij.openapi.project.Project
import java.awt.Dimension
import org.jetbrains.jewel.ui.component.DefaultButton
import org.jetbrains.jewel.ui.component.OutlinedButton
import org.jetbrains.jewel.ui.component.Text

class ProfilingTaskDetailsPopup(
  project: Project,
  private val model: TimelinePanelModel,
) :
  ComposePopup(
    project,
    title = "Task Details",
    false,
    null,
    null,
    preferredSize = calculateInitialSize(model),
  ) {
  companion object {
    /**
     * This runs before the instance exists because it feeds the superclass constructor. The height
     * comes from a snapshot of taskStatuses at open time.
     */
    private fun calculateInitialSize(model: TimelinePanelModel): Dimension {
      val allTasks = model.taskStatuses.value.values
      val failedTaskCount =
        allTasks.count { it.status.value is CombinedProgressState.ProgressState.Failure }
      // Every task not in Failure counts here, finished ones included.
      val runningTaskCount = allTasks.size - failedTaskCount

      // With 3 running and 1 failed: 3*20 + 60 + 3 gaps*12 + 90 = 246. maxOf keeps an empty map at
      // 90.
      val estimatedHeight =
        ((runningTaskCount * ITEM_HEIGHT) + (failedTaskCount * FAILED_ITEM_HEIGHT)) +
          (maxOf(allTasks.size - 1, 0) * 12) +
          90 // Header and footer

      // Height caps at 800 while the width stays fixed.
      return Dimension(PREFERRED_WIDTH, minOf(estimatedHeight, MAX_POPUP_HEIGHT))
    }

    private const val ITEM_HEIGHT = 20
    private const val FAILED_ITEM_HEIGHT = 60

    private const val MAX_POPUP_HEIGHT = 800
    private const val PREFERRED_WIDTH = 450
  }

  @Composable
  override fun Content() {
    val taskStatuses by model.taskStatuses.collectAsState()
    ProfilingTaskDetailsContent(taskStatuses = taskStatuses)
  }

  @Composable
  override fun Footer() {
    val isCollecting by model.isCollecting().collectAsState()
    val combinedTasksStatus by model.combinedTasksStatus.collectAsState()
    // Rerun needs an idle collection and at least one failure.
    val canRerun = !isCollecting && combinedTasksStatus.failedCount > 0

    Row(
      modifier = Modifier.fillMaxWidth().padding(8.dp),
      horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      OutlinedButton(
        onClick = { model.cancelCollection() },
        enabled = isCollecting,
      ) {
        Text(text = "Stop")
      }
      OutlinedButton(
        onClick = { model.rerunFailedTasks() },
        enabled = canRerun,
      ) {
        Text(text = "Rerun failed")
      }
      DefaultButton(onClick = { doCancelAction() }) { Text(text = "Close") }
    }
  }
}
