/*
 * Shows a popup listing each profiling task held by a TimelinePanelModel, with failed tasks as
 * error banners placed above one-line rows for all the others. The popup size is estimated once at
 * construction from the current snapshot of task statuses. Content and Footer collect the model's
 * flows, so the list and buttons recompose as tasks progress. The footer's Stop and Rerun failed
 * buttons call back into the model, and Close runs the popup's cancel action.
 */
package com.google.sherlock.frame.performance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.android.tools.profiler.tasks.frame.replay.TaskKind
import com.android.tools.sherlock.common.system.common.composables.ComposePopup
import com.google.sherlock.common.CombinedProgressState
import com.intellij.openapi.project.Project
import java.awt.Dimension
import org.jetbrains.jewel.ui.component.CircularProgressIndicator
import org.jetbrains.jewel.ui.component.DefaultButton
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.OutlinedButton
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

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
     * Lives in the companion because it is evaluated as a superclass constructor argument, before
     * any instance members exist. Example: 3 tasks with 1 failed gives 2*20 + 1*60 + 2*12 + 90 =
     * 214, with width 450. No tasks gives 90, because the spacing term is clamped at 0. The result
     * never exceeds 800.
     */
    private fun calculateInitialSize(model: TimelinePanelModel): Dimension {
      // Reads only the current value, so tasks added or changing state later do not resize the
      // popup.
      val allTasks = model.taskStatuses.value.values
      val failedTaskCount =
        allTasks.count { it.status.value is CombinedProgressState.ProgressState.Failure }
      // Every task that has not failed counts as a one-line row, whatever its state.
      val runningTaskCount = allTasks.size - failedTaskCount

      val estimatedHeight =
        ((runningTaskCount * ITEM_HEIGHT) + (failedTaskCount * FAILED_ITEM_HEIGHT)) +
          (maxOf(allTasks.size - 1, 0) * ROW_SPACING) +
          ESTIMATED_FOOTER_HEIGHT // Header and footer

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
    val isCollecting by model.isCollecting.collectAsState()
    val combinedTasksStatus by model.combinedTasksStatus.collectAsState()
    // Rerunning is offered only when no collection is running and at least one task has failed.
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

/**
 * Holds one task's collected status and label together, so the list can be partitioned and
 * rendered from plain values.
 */
private data class TaskStateInfo(
  val kind: TaskKind,
  val status: CombinedProgressState.ProgressState,
  val currentTaskLabel: String?,
)

// Estimations for calculations
private const val ESTIMATED_ERROR_BANNER_HEIGHT = 60
/**
 * Fixes the height of each non-failed row; it matches ITEM_HEIGHT used in the size estimate.
 */
private const val REGULAR_ROW_HEIGHT = 20
/**
 * Used both for the Column spacing and in the size estimate, so changing it affects the layout and
 * the popup's initial height together.
 */
private const val ROW_SPACING = 12
private const val ESTIMATED_FOOTER_HEIGHT = 90

/**
 * The when has only an else branch, so every kind returns the same page.
 */
private fun getLearnMoreUrlForTask(kind: TaskKind): String =
  when (kind) {
    // All tasks point to the profiler summary page
    else -> "https://developer.android.com/studio/profile/"
  }

@Composable
internal fun ProfilingTaskDetailsContent(taskStatuses: Map<TaskKind, TaskStatus>) {

  Column(
    modifier = Modifier.padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(ROW_SPACING.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    // Wrapping each collection in key(taskKind) ties its collectAsState state to that task, so the
    // state stays with the right task if the map's order or contents change. Any status or label
    // emission recomposes this list.
    val taskStates: List<TaskStateInfo> =
      taskStatuses.map { (taskKind, statusFlowHolder) ->
        key(taskKind) {
          val statusState by statusFlowHolder.status.collectAsState()
          val labelState by statusFlowHolder.currentTaskLabel.collectAsState()
          TaskStateInfo(
            kind = taskKind,
            status = statusState,
            currentTaskLabel = labelState,
          )
        }
      }

    // Partition keeps the map's order within each group. All failures are drawn first as banners,
    // followed by the remaining rows.
    val (failedTasks, otherTasks) =
      taskStates.partition { it.status is CombinedProgressState.ProgressState.Failure }

    failedTasks.forEach { taskState ->
      key(taskState.kind) {
        // The cast holds because partition put only Failure states into failedTasks.
        val errorMsg = (taskState.status as CombinedProgressState.ProgressState.Failure).error
        ErrorBanner(
          title = "Task failed: ${taskState.kind.displayName}",
          message = errorMsg,
          learnMoreUrl = getLearnMoreUrlForTask(taskState.kind),
        )
      }
    }

    otherTasks.forEach { taskState ->
      key(taskState.kind) {
        Row(
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.Start,
          modifier = Modifier.height(REGULAR_ROW_HEIGHT.dp),
        ) {
          Box(modifier = Modifier.padding(end = 8.dp), contentAlignment = Alignment.TopStart) {
            // The Failure branch is empty because failed tasks never reach otherTasks.
            when (val status = taskState.status) {
              is CombinedProgressState.ProgressState.InProgress -> {
                CircularProgressIndicator()
              }
              is CombinedProgressState.ProgressState.Success -> {
                Icon(AllIconsKeys.Status.Success, contentDescription = "Success")
              }
              is CombinedProgressState.ProgressState.Failure -> {}
              is CombinedProgressState.ProgressState.NotStarted -> {
                Icon(AllIconsKeys.General.History, contentDescription = "Pending")
              }
              is CombinedProgressState.ProgressState.Warning -> {
                Icon(AllIconsKeys.General.Warning, contentDescription = "Warning")
              }
            }
          }

          Text(text = taskState.kind.displayName)

          // The label is appended only while the task is in progress and has a label. For example,
          // a label of "Parsing" shows " (Parsing...)" in gray after the task name.
          if (taskState.status is CombinedProgressState.ProgressState.InProgress && taskState.currentTaskLabel != null) {
            Text(
              text = " (${taskState.currentTaskLabel}...)",
              color = Color.Gray,
              modifier = Modifier.padding(start = 4.dp),
            )
          }
        }
      }
    }
  }
}
