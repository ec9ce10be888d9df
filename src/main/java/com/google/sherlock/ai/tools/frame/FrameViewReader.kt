/*
 * Turns the Frame view's models into plain state objects for an agent. viewState reads the open
 * tabs, timeline mode, zoomed range and current selections, and it suspends only to read the trace
 * times on the EDT. taskStates gives each TaskKind that has a FrameTask its status and a message
 * for the agent. summary combines timing statistics, render stages and a task list, such as the
 * one taskStates returns, which decides whether the device note is shown.
 */
package com.google.sherlock.ai.tools.frame

import com.android.tools.sherlock.common.ai.frame.FrameSummary
import com.android.tools.sherlock.common.ai.frame.FrameTab
import com.android.tools.sherlock.common.ai.frame.FrameTask
import com.android.tools.sherlock.common.ai.frame.FrameTaskState
import com.android.tools.sherlock.common.ai.frame.FrameTaskStatus
import com.android.tools.sherlock.common.ai.frame.FrameTimelineMode
import com.android.tools.sherlock.common.ai.frame.FrameViewState
import com.android.tools.profiler.tasks.frame.replay.TaskKind
import com.google.sherlock.common.CombinedProgressState
import com.google.sherlock.frame.performance.DeviceStatus
import com.google.sherlock.frame.performance.TimelinePanelModel
import com.intellij.openapi.application.EDT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the state of the Frame view from its models. */
internal object FrameViewReader {

  /** How many of the slowest render stages the [FrameSummary] lists. */
  private const val SUMMARY_SLOWEST_COUNT = 3

  /** Reads the current view of the capture. The trace times are read on the EDT. */
  suspend fun viewState(explorer: FrameCaptureModels): FrameViewState {
    val timeline = explorer.timeline
    val trace = timeline.perfettoTraceState.value
    // With no Perfetto trace loaded, both times are null and isZoomedToRange is false. Otherwise
    // the visible range and the whole-trace range are read together in a single switch to the EDT.
    val zoom =
      trace?.let { withContext(Dispatchers.EDT) { it.visibleTime to it.traceTime } } ?: null to null
    val (visibleTime, traceTime) = zoom
    // The selected tab as a FrameTab; the Performance tab when there is none.
    val bottomTab = explorer.selectedTab.value
    return FrameViewState(
      mainTab = bottomTab?.toFrameTab() ?: FrameTab.PERFORMANCE,
      selectedPerformanceTab =
        explorer.performance.selectedTab.value.toFramePerformanceTab(),
      openBottomTabs = explorer.tabs.map { it.toFrameTab() }.distinct(),
      timelineMode =
        if (timeline.sequentialCheckboxModel.checked.value) FrameTimelineMode.SEQUENTIAL
        else FrameTimelineMode.PARALLEL,
      isZoomedToRange = trace != null,
      selectedRangeStartNs = visibleTime?.startNs,
      selectedRangeEndNs = visibleTime?.endNs,
      traceStartNs = traceTime?.startNs,
      traceEndNs = traceTime?.endNs,
      // The selected render stage has its own type and index. Find the matching entry among the
      // render stages.
      selectedRenderStage =
        explorer.selectedRenderStage.value?.let { selected ->
          explorer.renderStages().find {
            // A match needs both the converted stage type and the index to be equal. If no entry
            // matches, selectedRenderStage is null even though a stage is selected.
            it.type == selected.type.toFrameRenderStageType() && it.index == selected.index
          }
        },
      // The name of the selected GPU counter.
      selectedGpuCounter =
        explorer.performance.frameGpuCountersTabModel.selectedCounter.value?.name,
    )
  }

  /** Reads the state of every frame task. */
  fun taskStates(timeline: TimelinePanelModel): List<FrameTaskState> {
    // The statuses are keyed by TaskKind. A kind with no entry gets a null progress, which
    // toFrameTaskStatus turns into NOT_STARTED.
    val statuses = timeline.taskStatuses.value
    val tasksToRun = timeline.getTasksToRun()
    // The kinds are read in TaskKind entry order. EXPORT_RENDER_DOC is dropped because toFrameTask
    // returns null for it.
    return TaskKind.entries.mapNotNull { kind ->
      val task = kind.toFrameTask() ?: return@mapNotNull null
      val progress = statuses[kind]?.status?.value
      val status =
        when {
          // A kind that is not in tasksToRun reports DISABLED, whatever progress it has recorded.
          kind !in tasksToRun -> FrameTaskStatus.DISABLED
          else -> progress.toFrameTaskStatus()
        }
      FrameTaskState(
        task = task,
        status = status,
        message = message(status, progress, statuses[kind]?.currentTaskLabel?.value, timeline),
      )
    }
  }

  /** Reads the values a performance summary needs. */
  fun summary(
    explorer: FrameCaptureModels,
    tasks: List<FrameTaskState>,
  ): FrameSummary {
    val timeline = explorer.timeline
    val timingResult = timeline.frameTimingStats.value
    val stages = explorer.renderStages()
    // Only NOT_STARTED and FAILED count as missing. IN_PROGRESS, WARNING and DISABLED do not.
    val hasMissingTasks =
      tasks.any {
        it.status == FrameTaskStatus.NOT_STARTED || it.status == FrameTaskStatus.FAILED
      }
    val isDeviceConnected =
      timeline.deviceStatus.value is DeviceStatus.DeviceConnected
    // The timing averages are null when frameTimingStats holds no result. The slowest stages are
    // sorted by durationMs in descending order and the first three are kept, so durations 5, 2, 9
    // and 7 give 9, 7 and 5; with fewer than three stages, all of them are kept. The device note
    // appears only when a task is missing and the device is not connected.
    return FrameSummary(
      averageActiveFrameDurationMs = timingResult?.activeDurationNs?.nsToMs()?.average,
      averageIdleDurationMs = timingResult?.idleDurationNs?.nsToMs()?.average,
      averageFrameDurationMs = timingResult?.totalDurationNs?.nsToMs()?.average,
      frameDurationMarginOfErrorMs = timingResult?.totalDurationNs?.nsToMs()?.marginOfError,
      renderStageCount = stages.size,
      slowestRenderStages =
        stages.sortedByDescending { it.durationMs }.take(SUMMARY_SLOWEST_COUNT),
      gpuCounterCount = timeline.frameGpuCounters.value.size,
      deviceModel = timeline.captureInfo.metadata.deviceModel,
      captureDeviceNote =
        if (hasMissingTasks && !isDeviceConnected) timeline.requiredDeviceText else null,
    )
  }

  /**
   * The when is used as an expression over the enum, so it must stay exhaustive and any new
   * TaskKind has to be mapped here.
   */
  private fun TaskKind.toFrameTask(): FrameTask? =
    when (this) {
      TaskKind.TIMELINE -> FrameTask.TIMELINE
      TaskKind.TIMELINE_SEQUENTIAL -> FrameTask.TIMELINE_SEQUENTIAL
      TaskKind.FRAME_TIMING -> FrameTask.FRAME_TIMING
      TaskKind.FRAME_GPU_COUNTERS -> FrameTask.FRAME_GPU_COUNTERS
      TaskKind.RENDER_PASS_TIMING -> FrameTask.RENDER_PASS_TIMING
      TaskKind.RENDER_PASS_GPU_COUNTERS -> FrameTask.RENDER_PASS_GPU_COUNTERS
      TaskKind.SCREENSHOT -> FrameTask.SCREENSHOT
      // The RenderDoc export has no FrameTask.
      TaskKind.EXPORT_RENDER_DOC -> null
    }

  /**
   * A null progress is treated the same as NotStarted. Failure and Warning are matched by type
   * because they carry the error and warning that message reads.
   */
  private fun CombinedProgressState.ProgressState?.toFrameTaskStatus(): FrameTaskStatus =
    when (this) {
      null,
      CombinedProgressState.ProgressState.NotStarted -> FrameTaskStatus.NOT_STARTED
      CombinedProgressState.ProgressState.InProgress -> FrameTaskStatus.IN_PROGRESS
      CombinedProgressState.ProgressState.Success -> FrameTaskStatus.SUCCESS
      is CombinedProgressState.ProgressState.Failure -> FrameTaskStatus.FAILED
      is CombinedProgressState.ProgressState.Warning -> FrameTaskStatus.WARNING
    }

  /** Describes a task status for the agent. */
  private fun message(
    status: FrameTaskStatus,
    progress: CombinedProgressState.ProgressState?,
    currentTaskLabel: String?,
    timeline: TimelinePanelModel,
  ): String? =
    // Tasks that did not start yet start once the device is connected and unlocked.
    when (status) {
      FrameTaskStatus.SUCCESS -> null
      FrameTaskStatus.NOT_STARTED -> {
        // When the device is connected and unlocked, the message says the task starts soon. When
        // it is connected but locked, the message names the device model to unlock. Any other
        // device status gives the required-device text.
        when (val deviceStatus = timeline.deviceStatus.value) {
          is DeviceStatus.DeviceConnected ->
            if (deviceStatus.isUnlocked) "Starts soon. Try again in a few seconds."
            else
              "Did not run, because the device screen is locked. Ask the user to unlock the " +
                "${timeline.captureInfo.metadata.deviceModel}."
          else ->
            "Did not run, because the capture device is not connected. " +
              "${timeline.requiredDeviceText}. The task then starts."
        }
      }
      // A label of "Uploading" gives "Runs on the device now (Uploading). Try again later." With a
      // null label, the parentheses are left out.
      FrameTaskStatus.IN_PROGRESS ->
        "Runs on the device now" +
          (currentTaskLabel?.let { " ($it)" } ?: "") +
          ". Try again later."
      // The error text comes from the Failure progress and is interpolated as it stands.
      FrameTaskStatus.FAILED ->
        "Failed: ${(progress as? CombinedProgressState.ProgressState.Failure)?.error}." +
          " Ask the user to click Rerun Failed Tasks in the task details of the Performance tab."
      // The message is the warning text itself, or null when the progress is not a Warning.
      FrameTaskStatus.WARNING ->
        (progress as? CombinedProgressState.ProgressState.Warning)?.warning
      FrameTaskStatus.DISABLED -> "A feature flag turned this task off."
    }
}
