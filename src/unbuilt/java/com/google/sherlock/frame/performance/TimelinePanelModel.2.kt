/*
 * Holds the timeline panel state for one capture: many lateinit StateFlows for device, tasks,
 * exports, Perfetto files, stats and screenshot, a single replay job slot, and a cached
 * PerfettoView. Collection runs through collectPerformanceData and enqueueTasks. Both launch
 * lazily on scope with dispatcher and publish their job in _replayJob, whose finally blocks clear
 * the slot only while they still own it. isTaskKindActiveFlow derives busy flags from the task
 * statuses, and syncSelection maps the Perfetto selection to a render stage. The lateinit fields
 * must be assigned before they are first read, or Kotlin throws.
 */
package com.google.sherlock.frame.performance

import androidx.compose.ui.graphics.ImageBitmap
import com.android.tools.sherlock.common.system.perfetto.models.state.PerfettoTraceState
import com.android.tools.sherlock.common.system.perfetto.models.tracks.common.TrackBuilderConfig
import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.android.tools.sherlock.common.system.views.perfetto.PerfettoView
import com.android.tools.sherlock.common.system.views.perfetto.PerfettoViewConfig
import com.android.tools.sherlock.common.system.views.perfetto.trace.TraceComponent
import com.google.sherlock.common.CombinedProgressState.ProgressState
import com.google.sherlock.common.CombinedProgressState.ProgressState.Failure
import com.google.sherlock.common.CombinedProgressState.ProgressState.Success
import com.google.sherlock.common.models.checkbox.SimpleCheckboxModel
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.GfxrCaptureInfo
import com.google.sherlock.frame.benchmark.FrameGpuCounters
import com.google.sherlock.frame.benchmark.FrameTimingStatisticsProcessor
import com.google.sherlock.frame.benchmark.RenderStageTimeStatisticsProcessor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
class TimelinePanelModel(
  private val captureInfo: GfxrCaptureInfo,
  private val fileEditor: FileEditor,
) : BaseModel {
  /**
   * Both job launches run on this dispatcher.
   */
  private lateinit var dispatcher: CoroutineDispatcher

  /**
   * syncSelection writes through ?.value, so while this flow is null a selection change is
   * dropped.
   */
  private var selectedRenderStage: MutableStateFlow<SelectedRenderStage?>? = null

  /**
   * Set to null while a new view is built, then filled by that view's onStateInit, or by the
   * cached view's trace state when the view is reused.
   */
  private lateinit var perfettoTraceState: MutableStateFlow<PerfettoTraceState?>
  private var perfettoView: PerfettoView? = null
  /**
   * These are the parameters the cached view was built with. Equality with new parameters decides
   * whether the view is reused.
   */
  private var currentPerfettoViewParams: PerfettoViewParams? = null

  lateinit var deviceStatus: StateFlow<DeviceStatus>
    private set
  /**
   * Backing store for taskStatuses. nonSuccessfulTasks and rerunFailedTasks read its current value
   * directly.
   */
  private lateinit var _taskStatuses: MutableStateFlow<Map<TaskKind, TaskStatus>>
  val taskStatuses: StateFlow<Map<TaskKind, TaskStatus>>
    get() = _taskStatuses
  lateinit var isRenderDocExportActive: StateFlow<Boolean>
    private set
  lateinit var isBenchmarkReportExportActive: StateFlow<Boolean>
    private set

  lateinit var timelinePerfettoFile: StateFlow<VirtualFile?>
    private set
  lateinit var timelineSequentialPerfettoFile: StateFlow<VirtualFile?>
    private set
  lateinit var sequentialCheckboxModel: SimpleCheckboxModel
    private set
  lateinit var frameTimingStats: StateFlow<FrameTimingStatisticsProcessor.Result?>
    private set
  lateinit var frameGpuCounters: StateFlow<List<FrameGpuCounters.GpuCounter>?>
    private set
  lateinit var renderStageTimingStats: StateFlow<RenderStageTimeStatisticsProcessor.Result?>
    private set
  lateinit var screenshotImage: StateFlow<ImageBitmap?>
    private set

  /**
   * Null while no collection runs. Both launch paths claim and release it with compareAndSet, so
   * only the owning job clears it.
   */
  private val _replayJob = MutableStateFlow<Job?>(null)
  val replayJob: StateFlow<Job?>
    get() = _replayJob

  lateinit var isCollecting: StateFlow<Boolean>
    private set
  lateinit var deviceStatusText: StateFlow<String?>
    private set
  lateinit var requiredDeviceText: String
    private set
  lateinit var combinedTasksStatus: StateFlow<CombinedTasksStatus>
    private set

  /**
   * Worked example: a second call with the same file, config and track config returns the same
   * instance, and pushes its current trace state into perfettoTraceState if it has one. Changing
   * only the track config disposes the old view and builds a new one.
   */
  fun getOrCreatePerfettoView(
    file: VirtualFile,
    config: PerfettoViewConfig,
    trackBuilderConfig: TrackBuilderConfig,
  ): PerfettoView {
    val cacheState =
      PerfettoViewParams(
        traceFile = file,
        perfettoViewConfig = config,
        trackBuilderConfig = trackBuilderConfig,
      )

    val existingView = perfettoView
    // Any change in file, view config or track config recreates the view. perfettoTraceState is
    // cleared so the old view's state is not shown before the new view calls onStateInit.
    val shouldRecreate = existingView == null || currentPerfettoViewParams != cacheState
    if (shouldRecreate) {
      if (existingView != null) Disposer.dispose(existingView)
      perfettoTraceState.value = null
    } else {
      // View exists with same config. Check if we need to hydrate the flow.
      (existingView.currentContent as? TraceComponent)?.state?.let {
        perfettoTraceState.value = it
      }
      return existingView
    }

    // onStateInit fires later, so perfettoTraceState stays null until the new view reports its
    // state.
    val newPerfettoView =
      PerfettoView(
        parent = fileEditor,
        project = project,
        traceFile = file,
        viewConfig = config,
        trackBuilderConfig = trackBuilderConfig,
        onStateInit = { state -> perfettoTraceState.value = state },
      )
    // Ties the view's lifetime to the editor. Replaced views are also disposed above.
    Disposer.register(fileEditor, newPerfettoView)
    // Both cache fields are written only after creation succeeds, so the stored params always
    // describe the cached view.
    perfettoView = newPerfettoView
    currentPerfettoViewParams = cacheState
    return newPerfettoView
  }

  /**
   * Both parameters shadow the fields of the same names, so the body uses only what the caller
   * passes. It suspends for as long as the selection flows are collected, and returns at once when
   * the state is null.
   */
  private suspend fun syncSelection(
    perfettoTraceState: PerfettoTraceState?,
    selectedRenderStage: MutableStateFlow<SelectedRenderStage?>?,
  ): Unit =
    coroutineScope {
      // Collect selected timeline track events and render stage.
      perfettoTraceState
        ?.let { state -> combine(state.eventSelection, state.trackSelection) { _, _ -> } }
        ?.collect {
          // combine only signals that something changed. The selected event is read each time, and
          // any other event type, or no event, clears the selection.
          selectedRenderStage?.value =
            when (val event = perfettoTraceState?.selectedEvent) {
              is FrameSliceEvent ->
                SelectedRenderStage(
                  renderGroup = event.groupKey,
                  renderStage = RenderStage.FRAME_SLICE,
                )
              is RenderPassEvent ->
                SelectedRenderStage(
                  renderGroup = event.groupKey,
                  renderStage = RenderStage.RENDER_STAGE,
                )
              is DispatchEvent ->
                SelectedRenderStage(
                  renderGroup = event.groupKey,
                  renderStage = RenderStage.RENDER_STAGE,
                )
              else -> null
            }
        }
    }

  /**
   * Each new status map cancels the previous inner flow. The task's status is read once per map,
   * so a change in a task's status flow alone is not seen. On Success the flow emits false, then
   * suspends on buttonReset until the next map. Other states emit nothing, so the last value
   * stays.
   */
  private fun isTaskKindActiveFlow(taskKind: TaskKind): StateFlow<Boolean> {
    // stateIn with Eagerly starts collecting on scope at once, with false as the initial value.
    // Example: a map where the task is Running gives true, and a later map where it is Success
    // gives false.
    return taskStatuses
      .flatMapLatest { taskState ->
        flow {
          // The task's status flow is read once through .value, not collected.
          when (val status = taskState[taskKind]?.status?.value) {
            // If the task is running, emit true immediately.
            ProgressState.Running -> emit(true)
            is ProgressState.Success -> {
              emit(false)
              // The wait ends when buttonReset completes, or when flatMapLatest cancels this flow
              // because a new map arrived.
              status.buttonReset.await()
            }
            // Null covers a kind with no entry in the map.
            null,
            ProgressState.Idle -> emit(false)
            else -> {}
          }
        }
      }
      .stateIn(scope, SharingStarted.Eagerly, false)
  }

  private fun getBenchmarkCacheDir(): File {
    // The directory is created only when it is missing; an existing one is returned as is.
    return captureInfo.files.benchmark.apply { if (!exists()) mkdirs() }
  }

  private fun getTasksToRun(): List<TaskKind> {
    // Kinds whose feature flags are off become null and are dropped by listOfNotNull.
    return listOfNotNull(
      TaskKind.TIMELINE,
      TaskKind.TIMELINE_SEQUENTIAL.takeIf { FeatureFlags.sequentialTimelineEnabled.get() },
      TaskKind.FRAME_TIMING,
      TaskKind.FRAME_GPU_COUNTERS,
      TaskKind.RENDER_PASS_TIMING,
      TaskKind.RENDER_PASS_GPU_COUNTERS.takeIf {
        FeatureFlags.frameProfilerRenderPassCountersEnabled.get()
      },
      TaskKind.SCREENSHOT,
    )
  }

  /**
   * Only tasks in the run list are checked, and tasks with no entry in statuses are not reported.
   * Running and Idle tasks both count as not successful.
   */
  private fun nonSuccessfulTasks(
    statuses: Map<TaskKind, TaskStatus>,
    tasks: Collection<TaskKind> = getTasksToRun(),
  ): Set<TaskKind> {
    // Worked example: statuses {TIMELINE: Success, SCREENSHOT: Failure, FRAME_TIMING: Running}
    // with the default run list give {SCREENSHOT, FRAME_TIMING}. A kind in the run list with no
    // entry is not reported.
    return statuses
      .filterKeys { it in tasks }
      .filterValues { it.status.value !is Success }
      .keys
  }

  /**
   * Started lazily so the job is published in _replayJob before its body runs. An eagerly started
   * job could finish and run its finally block before the claim below, leaving a finished job
   * stuck in the slot.
   */
  fun collectPerformanceData() {
    val job =
      scope.launch(dispatcher, start = CoroutineStart.LAZY) {
        // The try ensures the slot is released even when collection throws or is cancelled.
        try {
          // 1. Run the full collection
          executeTasksInternal(getTasksToRun(), ExecutionStrategy.CACHE_ONLY)

          // 2. Retry any failed tasks only if the device is connected and unlocked.
          val failedTasks = nonSuccessfulTasks(_taskStatuses.value)
          // The retry only runs for a connected, unlocked device. Unlike the cache-only first
          // pass, it may collect new data.
          val status = deviceStatus.value
          // The failed set is taken after the first pass. If the device is offline or locked,
          // failed tasks stay failed until the next run.
          if (
            failedTasks.isNotEmpty() &&
              status is DeviceStatus.DeviceConnected &&
              status.isUnlocked()
          ) {
            // Only the tasks that did not succeed are retried, not the whole list.
            executeTasksInternal(failedTasks, ExecutionStrategy.USE_CACHE_IF_AVAILABLE)
          }
        } finally {
          // 3. Remove the completed job from the Job flow
          _replayJob.compareAndSet(coroutineContext.job, null)
        }
      }

    // Atomically claim the replay job slot.
    if (_replayJob.compareAndSet(null, job)) {
      // We won the race! Start the engine.
      job.start()
    } else {
      // Someone else is already running. Kill this instance and do nothing.
      job.cancel()
    }
  }

  /**
   * The Failure set is read inside the new coroutine, after the old job has been cancelled, so it
   * reflects the statuses at that moment.
   */
  fun rerunFailedTasks() {
    // Only Failure tasks are rerun, not Idle or Running ones, and their cache is deleted first.
    enqueueTasks(ExecutionStrategy.DELETE_CACHE) { _taskStatuses.value.filterValues { it.status.value is Failure }.keys.toList() }
  }

  private fun enqueueTasks(
    strategy: ExecutionStrategy,
    tasksProvider: () -> Collection<TaskKind>,
  ) {
    // Unlike collectPerformanceData, this always takes the slot. The old job is cancelled from
    // inside the new coroutine, and the new one does not wait for it to finish.
    val oldJob = _replayJob.value
    val job =
      scope.launch(dispatcher, start = CoroutineStart.LAZY) {
        try {
          // cancel does not wait, so the old job's finally block may still run while this job
          // executes.
          oldJob?.cancel()
          // 1. Snapshot the tasks to run right now.
          val tasksToRetry = tasksProvider()

          // 2. Execute the snapshot with the given strategy in the background
          executeTasksInternal(tasksToRetry, strategy)
        } finally {
          // If a later enqueueTasks call has already replaced this job, the compareAndSet fails
          // and the newer job keeps the slot.
          _replayJob.compareAndSet(coroutineContext.job, null)
        }
      }
    // The slot is set before start, so it already holds this job when the body runs. A job from
    // collectPerformanceData that is replaced here is cancelled at the start of the body, and its
    // own compareAndSet then leaves the slot alone.
    _replayJob.value = job
    job.start()
  }
}
