package com.google.sherlock.frame.performance

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.decodeToImageBitmap
import com.android.tools.profiler.tasks.frame.replay.TaskKind
import com.android.tools.sherlock.common.system.perfetto.models.state.PerfettoTraceState
import com.android.tools.sherlock.common.system.perfetto.models.tracks.common.TrackBuilderConfig
import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.android.tools.sherlock.common.system.views.perfetto.PerfettoView
import com.android.tools.sherlock.common.system.views.perfetto.PerfettoViewConfig
import com.android.tools.sherlock.common.system.views.perfetto.trace.TraceComponent
import com.google.common.base.Throwables
import com.google.sherlock.common.CombinedProgressState
import com.google.sherlock.common.CombinedProgressState.ProgressState
import com.google.sherlock.common.CombinedProgressState.ProgressState.Failure
import com.google.sherlock.common.CombinedProgressState.ProgressState.Success
import com.google.sherlock.common.awaitFirstState
import com.google.sherlock.common.mapToStateFlow
import com.google.sherlock.common.models.checkbox.SimpleCheckboxModel
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.GfxrCaptureInfo
import com.google.sherlock.frame.benchmark.FrameGpuCounters
import com.google.sherlock.frame.benchmark.FrameGpuCountersAnalyzer
import com.google.sherlock.frame.benchmark.FrameGpuCountersStatisticsProcessor
import com.google.sherlock.frame.benchmark.FrameTimingAnalyzer
import com.google.sherlock.frame.benchmark.FrameTimingStatisticsProcessor
import com.google.sherlock.frame.benchmark.RenderStage
import com.google.sherlock.frame.benchmark.RenderStageTimeAnalyzer
import com.google.sherlock.frame.benchmark.RenderStageTimeStatisticsProcessor
import com.google.sherlock.frame.benchmark.report.BenchmarkReportBuilder
import com.google.sherlock.frame.benchmark.report.DeviceInformationReport
import com.google.sherlock.frame.benchmark.report.FrameGpuCountersReport
import com.google.sherlock.frame.benchmark.report.FrameTimingReport
import com.google.sherlock.frame.benchmark.report.RenderStagesTimingReport
import com.google.sherlock.frame.benchmark.report.ReportFormatters
import com.google.sherlock.frame.perfetto.PerfettoCropper
import com.google.sherlock.frame.perfetto.PerfettoGpuCounters
import com.google.sherlock.register.AndroidDeviceManager
import com.google.sherlock.register.Device
import com.google.sherlock.task.DeviceTaskService
import com.google.sherlock.workflow.capture.recording.replay.DefaultReplayUtils
import com.google.sherlock.workflow.capture.recording.replay.GfxrReplayKind
import com.google.sherlock.workflow.capture.recording.replay.ReplayCaptureUtils
import com.google.sherlock.workflow.capture.recording.replay.benchmarking.BenchmarkReplayKind
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.application
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.jetbrains.annotations.VisibleForTesting
import perfetto.protos.GpuCounterDescriptorOuterClass

/** Model for the [TimelinePanel] which handles UI state and core actions */
class TimelinePanelModel(
  project: Project,
  override val scope: CoroutineScope,
  val captureInfo: GfxrCaptureInfo,
  val fileEditor: FileEditor,
  internal val dispatcher: CoroutineDispatcher = Dispatchers.IO,
  internal val replayCaptureUtils: ReplayCaptureUtils = DefaultReplayUtils,
  internal val performanceAnalyzer: PerformanceAnalyzer = DefaultPerformanceAnalyzer,
  sharingStarted: SharingStarted = SharingStarted.WhileSubscribed(),
  private val selectedRenderStage: MutableStateFlow<SelectedRenderStage?>? = null,
) : BaseModel {

  override val project: Project = project

  /** Service for managing Android devices. */
  private val androidDeviceManager =
    application.getService(AndroidDeviceManager::class.java)

  /** Service for running device tasks. */
  private val taskService =
    application.getService(DeviceTaskService::class.java)

  val perfettoTraceState = MutableStateFlow<PerfettoTraceState?>(null)

  private var perfettoView: PerfettoView? = null
  private var currentPerfettoViewParams: PerfettoViewParams? = null

  /**
   * This block runs before the properties declared below are initialized; only perfettoTraceState,
   * declared above, is set at this point.
   */
  init {
    // Trace changes are only followed when a render stage selection is shared.
    if (selectedRenderStage != null) {
      // collectLatest cancels the handling of an older trace state as soon as a newer one arrives.
      scope.launch { perfettoTraceState.collectLatest { perfettoTraceLatest(it) } }
    }
  }

  /** Represents the current device status for user feedback. */
  val deviceStatus: StateFlow<DeviceStatus> =
    combine(androidDeviceManager.devicesFlow, androidDeviceManager.isInitialDiscoveryDone) {
        devices,
        isInitialDiscoveryDone ->
        when {
          // Discovery not yet done takes precedence, so an empty list during discovery is not
          // reported as NoDevices.
          !isInitialDiscoveryDone -> DeviceStatus.PendingDiscovery
          devices.isEmpty() -> DeviceStatus.NoDevices
          else -> {
            // Only the device whose id equals the capture's device id counts as compatible; any
            // other connected device gives NoCompatibleDeviceConnected.
            val deviceId = captureInfo.metadata.deviceId
            devices.find { it.id == deviceId }?.let { DeviceStatus.DeviceConnected(it) }
              ?: DeviceStatus.NoCompatibleDeviceConnected(deviceId)
          }
        }
      }
      .flatMapLatest { status -> flowOf(status) }
      .stateIn(
        scope = scope,
        started = sharingStarted,
        initialValue = DeviceStatus.PendingDiscovery,
      )

  /** A flow that emits a map of task statuses. */
  private val _taskStatuses = MutableStateFlow<Map<TaskKind, TaskStatus>>(emptyMap())
  val taskStatuses = _taskStatuses.asStateFlow()

  val isRenderDocExportActive = isTaskKindActiveFlow(TaskKind.EXPORT_RENDER_DOC)

  private val _isBenchmarkReportExportActive = MutableStateFlow(false)
  val isBenchmarkReportExportActive = _isBenchmarkReportExportActive.asStateFlow()

  private val _timelinePerfettoFile = MutableStateFlow<VirtualFile?>(null)
  val timelinePerfettoFile = _timelinePerfettoFile.asStateFlow()

  private val _timelineSequentialPerfettoFile = MutableStateFlow<VirtualFile?>(null)
  val timelineSequentialPerfettoFile = _timelineSequentialPerfettoFile.asStateFlow()

  /**
   * Volatile because the list is replaced whole and may be read from other threads.
   */
  @Volatile var timelineRenderStages: List<RenderStage> = emptyList()
    private set
  @Volatile var timelineSequentialRenderStages: List<RenderStage> = emptyList()
    private set

  /** The render stages of the timeline shown now: the sequential one while its checkbox is on. */
  val activeTimelineRenderStages: List<RenderStage>
    get() = if (sequentialCheckboxModel.checked.value) timelineSequentialRenderStages else timelineRenderStages

  val sequentialCheckboxModel = SimpleCheckboxModel(scope, false)

  private val _frameTimingStats =
    MutableStateFlow<FrameTimingStatisticsProcessor.Result?>(null)
  val frameTimingStats = _frameTimingStats.asStateFlow()

  private val _frameGpuCounters = MutableStateFlow<List<FrameGpuCounters.GpuCounter>>(emptyList())
  val frameGpuCounters = _frameGpuCounters.asStateFlow()

  private val _renderStageTimingStats = MutableStateFlow<RenderStageTimeStatisticsProcessor.Result?>(null)
  val renderStageTimingStats = _renderStageTimingStats.asStateFlow()

  private val _screenshotImage = MutableStateFlow<ImageBitmap?>(null)
  val screenshotImage = _screenshotImage.asStateFlow()

  /** Model for the job for the replay which collects perfetto data. */
  internal val _replayJob = MutableStateFlow<Job?>(null)

  private val replayJob = _replayJob.asStateFlow()
  /**
   * A null job and a finished or cancelled job both read as not collecting.
   */
  val isCollecting = replayJob.mapToStateFlow(scope) { it?.isActive ?: false }

  val deviceStatusText =
    deviceStatus
      .map { status ->
        when (status) {
          // Must match the initialValue passed to stateIn below, so the text does not change when
          // the first real status arrives.
          DeviceStatus.PendingDiscovery -> "Searching for devices..."
          is DeviceStatus.NoCompatibleDeviceConnected -> "Incompatible device connected"
          DeviceStatus.NoDevices -> "No devices connected"
          is DeviceStatus.DeviceConnected -> "Compatible device connected"
        }
      }
      .stateIn(
        scope = scope,
        started = sharingStarted,
        initialValue = "Searching for devices...",
      )

  /**
   * Built once at construction from the capture metadata.
   */
  val requiredDeviceText =
    "Connect the ${captureInfo.metadata.deviceModel} (serial: ${captureInfo.metadata.deviceId}) used when capturing this trace"

  /**
   * Unlike the other derived flows, this one starts eagerly, so counts stay current even with no
   * subscriber.
   */
  val combinedTasksStatus: StateFlow<CombinedTasksStatus> =
    taskStatuses
      .flatMapLatest { statusMap ->
        if (statusMap.isEmpty()) {
          // combine over no flows would emit nothing, so an empty map is turned into explicit zero
          // counts instead.
          flowOf(CombinedTasksStatus(0, 0, 0, 0))
        } else {
          // Each task's status flow is paired with its kind, and the kinds are grouped by current
          // state, so each count is the number of distinct kinds in that state. For example, one
          // export InProgress and another kind Success gives inProgressCount=1, successCount=1 and
          // the rest 0. Warnings are counted in none.
          combine(statusMap.map { (reason, status) -> status.status.map { reason to it } }) { statuses ->
            val summary =
              statuses
                .groupBy({ it.second::class }, { it.first })
                .mapValues { (_, reasons) -> reasons.toSet() }

            CombinedTasksStatus(
              inProgressCount = summary[ProgressState.InProgress::class]?.size ?: 0,
              failedCount = summary[ProgressState.Failure::class]?.size ?: 0,
              successCount = summary[ProgressState.Success::class]?.size ?: 0,
              notStartedCount = summary[ProgressState.NotStarted::class]?.size ?: 0,
            )
          }
        }
      }
      .stateIn(
        scope = scope,
        started = SharingStarted.Eagerly,
        initialValue = CombinedTasksStatus(0, 0, 0, 0),
      )

  companion object {
    val FRAME_PROFILER_PERFETTO_VIEW_CONFIG =
      PerfettoViewConfig(false, false, false, false, false, "GPU Queues")

    private const val EXPORT_RENDER_DOC_NOTIFICATION_GROUP = "Export to RenderDoc"
    private const val EXPORT_BENCHMARK_RESULTS_NOTIFICATION_GROUP = "Export Benchmark Results"
    private const val SAMPLES_JSON_SUFFIX = "_samples.json"
    private const val STATS_JSON_SUFFIX = "_stats.json"
    private const val FILTERED_PERFETTO_SUFFIX = "_filtered.perfetto"
    private const val FINAL_JSON_SUFFIX = "_final.json"
    private val DEVICE_INIT_TIMEOUT = 30.seconds
    private val INDIVIDUAL_BENCHMARK_TIMEOUT = 60.seconds

    /** Used for reading/writing JSON artifacts to disk. */
    internal val prettyJson = Json {
      // Extra fields in a cached file are skipped instead of failing decoding.
      ignoreUnknownKeys = true
      prettyPrint = true
    }

    // The logger is created on first use.
    internal val LOG by lazy { Logger.getInstance(TimelinePanelModel::class.java) }

    /**
     * Among frames with at least one render part, pick the last frame of the most common part count,
     * preferring the larger part count on ties.
     */
    @VisibleForTesting
    internal fun selectTimelineTargetFrame(perFrameRenderStages: List<List<RenderStage>>): List<RenderStage>? {
        // Part counts [2, 3, 2, 3, 0, 0, 0] give groups 2→2 frames, 3→2 frames and 0→3 frames.
        // Group 0 is dropped, the tie goes to 3, and the later 3-part frame is returned.
        // groupBy keeps input order, so "last" means last in the input. Input that is empty or
        // has only zero-part frames yields null.
        return perFrameRenderStages
            .groupBy { frame -> frame.sumOf { stage -> stage.parts.size } }
            .filterKeys { partCount -> partCount > 0 }
            .maxWithOrNull(
                compareBy<Map.Entry<Int, List<List<RenderStage>>>> { it.value.size }.thenBy { it.key },
            )?.value
            ?.lastOrNull()
    }
  }

  /**
   * Runs after every property above is initialized, so deviceStatus and the state flows exist
   * before collection starts.
   */
  init {
    // Both collectors run on the injected dispatcher, Dispatchers.IO by default.
    scope.launch(dispatcher) { deviceStatus.collect { devicesChanged(it) } }

    scope.launch(dispatcher) { collectPerformanceData() }
  }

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
    perfettoView = newPerfettoView
    currentPerfettoViewParams = cacheState
    return newPerfettoView
  }

  private suspend fun syncSelection(
    perfettoTraceState: PerfettoTraceState?,
    selectedRenderStage: MutableStateFlow<SelectedRenderStage?>?,
  ): Unit =
    coroutineScope {
      // Collect selected timeline track events and render stage.
      perfettoTraceState
        ?.let { state -> combine(state.eventSelection, state.trackSelection) { _, _ -> } }
        ?.collect {
          // combine only signals that something changed. The selected event is read each time: a
          // slice inside one of the timeline's render stages selects that stage (by type and rank
          // among that type), and a slice outside them, or no slice, clears the selection.
          selectedRenderStage?.value =
            when (val event = perfettoTraceState?.selectedEvent) {
              null -> null
              else -> {
                val stages = activeTimelineRenderStages
                SelectedRenderStage.fromIndex(stages, stages.indexOfFirst { event.startNs in it.startNs..it.endNs }) { it.type }
              }
            }
        }
    }

  /**
   * Each new status map cancels the previous inner flow. Within one map, the task's status flow is
   * followed, so the task counts as active while it is NotStarted (queued) or InProgress; a task
   * missing from the map is not active.
   */
  private fun isTaskKindActiveFlow(taskKind: TaskKind): StateFlow<Boolean> {
    return taskStatuses
      .flatMapLatest { taskState -> flow { emitTaskKindActive(taskState, taskKind) } }
      .stateIn(scope, SharingStarted.Eagerly, false)
  }

  private fun getBenchmarkCacheDir(): File {
    // The directory is created only when it is missing; an existing one is returned as is.
    return captureInfo.files.benchmark.apply { if (!exists()) mkdirs() }
  }

  internal fun getTasksToRun(): List<TaskKind> {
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
        try {
          // 1. Run the full collection
          executeTasksInternal(getTasksToRun(), ExecutionStrategy.CACHE_ONLY)

          // 2. Retry any failed tasks only if the device is connected and unlocked.
          val failedTasks = nonSuccessfulTasks(_taskStatuses.value)
          // The retry only runs for a connected, unlocked device. Unlike the cache-only first
          // pass, it may collect new data.
          val status = deviceStatus.value
          if (
            failedTasks.isNotEmpty() &&
              status is DeviceStatus.DeviceConnected &&
              status.isUnlocked
          ) {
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

  fun rerunFailedTasks() {
    // Only Failure tasks are rerun, not Idle or Running ones, and their cache is deleted first.
    enqueueTasks(ExecutionStrategy.DELETE_CACHE) { _taskStatuses.value.filterValues { it.status.value is Failure }.keys.toList() }
  }

  private fun enqueueTasks(
    strategy: ExecutionStrategy,
    tasksProvider: () -> Collection<TaskKind>,
  ) {
    // Unlike collectPerformanceData, this always takes the slot. The new coroutine waits for the
    // old job to finish before it reads the tasks (enqueueTasksBody), so batches queue up.
    val oldJob = _replayJob.value
    val job =
      scope.launch(dispatcher) {
        enqueueTasksBody(this, oldJob, tasksProvider, this@TimelinePanelModel, strategy)
      }
    _replayJob.value = job
    // A job that ended before it was stored here still frees the slot.
    job.invokeOnCompletion { _replayJob.compareAndSet(job, null) }
  }

  suspend fun executeTasksInternal(tasks: Collection<TaskKind>, strategy: ExecutionStrategy) {
    // Register a fresh status for every task that has none yet.
    _taskStatuses.update { currentStatuses ->
      val missingStatuses = tasks.filterNot { currentStatuses.containsKey(it) }.associateWith { task: TaskKind ->
        TaskStatus(taskKind = task)
      }
      // Existing statuses are kept, so a rerun reuses the same TaskStatus objects. When nothing is
      // missing, the map is left unchanged.
      if (missingStatuses.isEmpty()) currentStatuses else currentStatuses + missingStatuses
    }

    for (task in tasks) {
      // Tasks with no status in the map are skipped.
      val taskStatus = _taskStatuses.value[task] ?: continue
      runTimeboxedSafely(taskStatus, strategy) {
        executeTask(task, this, taskStatus, strategy)
      }
    }
  }

  /**
   * The exhaustive when means every new TaskKind must be mapped here.
   */
  private fun getBenchmarkReplayKind(taskKind: TaskKind): BenchmarkReplayKind? {
    return when (taskKind) {
      TaskKind.TIMELINE -> BenchmarkReplayKind.BenchmarkTimeline
      TaskKind.TIMELINE_SEQUENTIAL -> BenchmarkReplayKind.BenchmarkTimelineSequential
      TaskKind.FRAME_TIMING -> BenchmarkReplayKind.BenchmarkFrameTiming
      TaskKind.FRAME_GPU_COUNTERS -> BenchmarkReplayKind.BenchmarkFrameGpuCounters
      TaskKind.RENDER_PASS_TIMING -> BenchmarkReplayKind.BenchmarkRenderPassTiming
      TaskKind.RENDER_PASS_GPU_COUNTERS -> BenchmarkReplayKind.BenchmarkRenderPassGpuCounters
      TaskKind.SCREENSHOT -> null
      TaskKind.EXPORT_RENDER_DOC -> null
    }
  }

  
  /**
   * Kinds without a benchmark replay return without deleting anything. The second samples file is
   * named from filteredFile, not benchmarkFile.
   */
  private fun deleteBenchmarkArtifacts(taskKind: TaskKind) {
    val replayKind = getBenchmarkReplayKind(taskKind) ?: return
    val benchmarkFileName = replayCaptureUtils.benchmarkResultFileName(replayKind.shortName)
    val benchmarkFile = File(getBenchmarkCacheDir(), benchmarkFileName)
    val filteredFile = artifactFile(benchmarkFile, "_filtered.perfetto")

    FileUtil.delete(benchmarkFile)
    FileUtil.delete(artifactFile(benchmarkFile, "_samples.json"))
    FileUtil.delete(artifactFile(benchmarkFile, "_stats.json"))
    FileUtil.delete(filteredFile)
    FileUtil.delete(artifactFile(filteredFile, "_samples.json"))
    FileUtil.delete(artifactFile(benchmarkFile, "_final.json"))
  }

  /**
   * Exports failing with this skip file cleanup and the failure notification.
   */
  class CacheMissException : Exception("Task cache miss")

  private suspend fun runTimeboxedSafely(taskStatus: TaskStatus,
                                         strategy: ExecutionStrategy,
                                         block: suspend () -> Unit) {
    /**
     * A non-timeout cancellation is rethrown before any status change, so the status stays
     * InProgress in that case.
     */
    taskStatus.status.value = CombinedProgressState.ProgressState.InProgress
    try {
      withTimeout(INDIVIDUAL_BENCHMARK_TIMEOUT) { block() }
      taskStatus.status.value = CombinedProgressState.ProgressState.Success
      // The step label is cleared only on success, so the warning below can report the step where
      // a failure happened.
      taskStatus.currentTaskLabel.value = null
    } catch (e: Exception) {
      // Real cancellations propagate; timeouts are reported as task failures.
      if (e is CancellationException && e !is TimeoutCancellationException) throw e
      // Cancellation is checked first because TimeoutCancellationException is a
      // CancellationException. A CacheMissException resets the task to NotStarted rather than
      // marking it failed.
      when (e) {
        is CacheMissException -> taskStatus.status.value = CombinedProgressState.ProgressState.NotStarted
        else -> {
          // This catch block will handle TimeoutCancellationExceptions and any other unexpected errors.
          if (taskStatus.status.value !is CombinedProgressState.ProgressState.Failure) {
            // Set a generic failure state ONLY if a more specific one wasn't already set.
            taskStatus.status.value = CombinedProgressState.ProgressState.Failure(
              e.message ?: "Unknown error during task: ${taskStatus.taskKind.displayName}")
          }
          // With CACHE_ONLY, failures still set the status but are not logged.
          if (strategy != ExecutionStrategy.CACHE_ONLY) {
            LOG.warn("Error or timeout during task ${taskStatus.taskKind.displayName} at step: ${taskStatus.currentTaskLabel.value}", e)
          }
        }
      }
    }
  }

  private suspend fun getDevice(): Device {
    // This suspends until a device is connected, with no timeout of its own.
    val connectedStatus = deviceStatus.first { it is DeviceStatus.DeviceConnected } as? DeviceStatus.DeviceConnected
                          ?: throw Exception("Expected device isn't connected")
    val device = connectedStatus.device

    // Only device initialization is bounded by DEVICE_INIT_TIMEOUT.
    withTimeout(DEVICE_INIT_TIMEOUT) {
      TimelinePanelModelGetDevice(device)()
    }
    return device
  }

  private suspend fun captureBenchmarkPerfetto(replayKind: BenchmarkReplayKind,
                                       status: TaskStatus,
                                       strategy: ExecutionStrategy): File {
    // This uses the same name as deleteBenchmarkArtifacts, so deletion targets this capture's
    // output.
    val benchmarkFile = File(getBenchmarkCacheDir(), replayCaptureUtils.benchmarkResultFileName(replayKind.shortName))

    return captureReplayArtifact(replayKind,
                                 benchmarkFile,
                                 status,
                                 strategy,
                                 "Recording trace")
  }

  // Reuses a non-empty cached artifact; otherwise replays the capture on the device to produce it.
  private suspend fun captureReplayArtifact(
    replayKind: GfxrReplayKind,
    targetFile: File,
    status: TaskStatus,
    strategy: ExecutionStrategy,
    stepLabel: String,
  ): File {
    /**
     * A zero-length file counts as missing, so an empty leftover from an interrupted write
     * triggers a fresh replay instead of being returned.
     */
    if (targetFile.exists() && targetFile.length() != 0L) {
      return targetFile
    }
    /**
     * CACHE_ONLY never touches the device. Without a usable cached file it fails with
     * CacheMissException.
     */
    if (strategy == ExecutionStrategy.CACHE_ONLY) {
      throw CacheMissException()
    }
    /**
     * The device is prepared only after the cache checks, so a cache hit needs no connected
     * device.
     */
    val device = status.step("Preparing device") { getDevice() }
    status.step(stepLabel) {
      captureReplayArtifactBlock(this, targetFile, replayKind, device)
    }
    return targetFile
  }

  suspend fun getFrameScreenshot(status: TaskStatus, strategy: ExecutionStrategy) {
    val targetFile = File(getBenchmarkCacheDir(), "frameScreenshot.png")

    // Deleting the file forces the size check to fail and the capture to replay. Clearing the
    // image stops a stale screenshot from showing while the new one is produced or if it fails.
    if (strategy == ExecutionStrategy.DELETE_CACHE) {
      FileUtil.delete(targetFile)
      _screenshotImage.value = null
    }

    val replayKind = GfxrReplayKind.FrameScreenshot
    val file = captureReplayArtifact(
      replayKind = replayKind,
      targetFile = targetFile,
      status = status,
      strategy = strategy,
      stepLabel = "Capturing screenshot"
    )

    _screenshotImage.value = try {
      file.readBytes().decodeToImageBitmap()
    } catch (e: Exception) {
      throw Exception("Failed to decode screenshot")
    }
  }

  suspend fun captureRenderDocTrace(status: TaskStatus, strategy: ExecutionStrategy) {
    executeFileExport("Export to RenderDoc", "rdc", strategy) { targetFile ->
      captureReplayArtifact(
        replayKind = GfxrReplayKind.RenderDoc,
        targetFile = targetFile,
        status = status,
        strategy = strategy,
        stepLabel = "Exporting RenderDoc trace"
      )
    }
  }

  private suspend fun exportBenchmarkReport(strategy: ExecutionStrategy = ExecutionStrategy.DELETE_CACHE) {
    // The report is built from the current flow values, which are the empty defaults if no
    // statistics were loaded.
    executeFileExport("Export Benchmark Results", "md", strategy) { targetFile ->
      val reportBuilder = BenchmarkReportBuilder()
        .addReport(DeviceInformationReport(captureInfo))
        .addReport(FrameTimingReport(_frameTimingStats.value))
        .addReport(RenderStagesTimingReport(_renderStageTimingStats.value))
        .addReport(FrameGpuCountersReport(_frameGpuCounters.value))

      val report = reportBuilder.build()

      // The file write runs on the injected dispatcher rather than on the caller's context.
      withContext(dispatcher) {
        targetFile.writeText(report)
      }
    }
  }


  /**
   * Executes a file export operation with shared boilerplate.
   *
   * @param notificationGroupId The ID for the notification group.
   * @param fileExtension The extension to use for the export file on disk.
   * @param exportAction Suspend lambda that performs the actual export. The target [File] is passed as an argument.
   */
  private suspend fun executeFileExport(
    notificationGroupId: String,
    fileExtension: String,
    strategy: ExecutionStrategy,
    exportAction: suspend (targetFile: File) -> Unit,
  ) {
    // Output sits beside the capture with its extension swapped, e.g. "scene.gfxr" with "json"
    // becomes "scene.json".
    val fileName = "${captureInfo.files.gfxr.nameWithoutExtension}.$fileExtension"
    val finalFile = File(captureInfo.files.gfxr.parentFile, fileName)

    withContext(dispatcher) { prepareExportFile(finalFile, strategy) }

    val notificationGroup = com.intellij.notification.NotificationGroupManager.getInstance()
      .getNotificationGroup(notificationGroupId)
    try {
      exportAction(finalFile)

      LocalFileSystem.getInstance().refreshAndFindFileByIoFile(finalFile)
    }
    catch (e: Exception) {
      // Cancellation (other than timeouts) and cache misses propagate without cleanup or a failure notification.
      if (e !is CacheMissException && (e !is CancellationException || e is TimeoutCancellationException)) {
        if (finalFile.exists()) {
          // Cleanup failures are swallowed so the original export error is the one rethrown.
          runCatching {
            withContext(dispatcher) { deleteFile(finalFile) }
            LocalFileSystem.getInstance().refreshAndFindFileByIoFile(finalFile)
          }
        }
        if (!project.isDisposed) {
          // Uses the root cause's message flattened to one line; a missing or blank message falls
          // back to generic text.
          val errorMessage = Throwables.getRootCause(e).message
            ?.let { ReportFormatters.sanitizeSingleLine(it) }
            ?.takeIf { it.isNotBlank() }
            ?: "An unknown error occurred"
          notificationGroup?.createNotification(
            "Export failed",
            errorMessage,
            NotificationType.ERROR
          )?.notify(project)
        }
      }
      // Always rethrown after handling, so callers still see every failure, including
      // cancellation.
      throw e
    }

    if (!project.isDisposed) {
      notificationGroup?.createNotification("Export complete", "${finalFile.name} has been saved", NotificationType.INFORMATION)?.let {
        if (com.intellij.ide.actions.RevealFileAction.isSupported()) {
          it.addAction(
            NotificationAction.createSimpleExpiring(com.intellij.ide.actions.RevealFileAction.getActionName()) {
              // The file may have been removed after the notification was shown.
              if (finalFile.exists()) {
                com.intellij.ide.actions.RevealFileAction.openFile(finalFile)
              }
            })
        }
        it.notify(project)
      }
    }
  }

  fun enqueueRenderDocCapture() {
    val deviceId = captureInfo.metadata.deviceId
    val existingTasks = taskService.getTasks(deviceId).value
    val group = com.intellij.notification.NotificationGroupManager.getInstance().getNotificationGroup("Export to RenderDoc")

    // The queued notice appears only when other tasks or a replay are already active.
    if ((existingTasks.isNotEmpty() || _replayJob.value?.isActive == true) && !project.isDisposed && group != null) {
      group.createNotification("Export queued", "Export to RenderDoc task has been queued behind running tasks.", NotificationType.INFORMATION)
        ?.notify(project)
    }

    val kind = TaskKind.EXPORT_RENDER_DOC
    _taskStatuses.update { it + (kind to TaskStatus(kind)) }
    enqueueTasks(ExecutionStrategy.DELETE_CACHE) { listOf(kind) }
  }

  fun enqueueBenchmarkReportExport() {
    // Only one benchmark export runs at a time; a call while one is active returns without effect.
    if (!_isBenchmarkReportExportActive.compareAndSet(expect = false, update = true)) return

    scope.launch(dispatcher) {
      try {
        exportBenchmarkReport()
      }
      catch (e: CancellationException) {
        // Cancellation is rethrown rather than logged as an export failure.
        throw e
      }
      catch (e: Exception) {
        LOG.warn("Failed to export benchmark report", e)
      }
      finally {
        // Reset in finally so a failed or cancelled export does not block later ones.
        _isBenchmarkReportExportActive.value = false
      }
    }
  }


  suspend fun getTimeline(status: TaskStatus, strategy: ExecutionStrategy) {
    /**
     * DELETE_CACHE clears the published file and stages before regenerating, so a failure later in
     * this call leaves nothing from the old run visible.
     */
    if (strategy == ExecutionStrategy.DELETE_CACHE) {
      deleteBenchmarkArtifacts(status.taskKind)
      _timelinePerfettoFile.value = null
      timelineRenderStages = emptyList()
    }
    val perfettoFile =
      captureBenchmarkPerfetto(BenchmarkReplayKind.BenchmarkTimeline, status, strategy)
    val traceFile = generateFrameTimelineTrace(perfettoFile, status, strategy)
    val samplesFile = artifactFile(traceFile, "_samples.json")

    // Reuse the cached samples only when they are newer than the trace they were extracted from.
    val cachedData =
      if (
        samplesFile.exists() &&
          samplesFile.length() > 0 &&
          samplesFile.lastModified() >= traceFile.lastModified()
      ) {
        try {
          prettyJson.decodeFromString<List<RenderStage>>(samplesFile.readText())
        } catch (e: IllegalArgumentException) {
          LOG.warn("Failed to decode cached JSON file ${samplesFile.name}, invalidating cache", e)
          // Deleting the unreadable samples file means the next non-cache-only run extracts again
          // rather than failing to decode it again.
          FileUtil.delete(samplesFile)
          null
        }
      } else {
        null
      }

    val timelineSamples =
      cachedData
        ?: if (strategy == ExecutionStrategy.CACHE_ONLY) {
          // With CACHE_ONLY, missing, empty, stale or undecodable samples fail the task here
          // instead of running the extraction.
          throw CacheMissException()
        } else {
          status.step("Filtering trace") {
            val renderStages = extractRenderStages(traceFile)
            // Written after the trace exists, so its timestamp passes the freshness check on the
            // next call.
            samplesFile.writeText(prettyJson.encodeToString(renderStages))
            renderStages
          }
        }
    /**
     * Stages are assigned before the file is published, so a collector reacting to the new file
     * reads stages from this run.
     */
    timelineRenderStages = timelineSamples
    /**
     * Refreshing makes the VFS see a trace written outside it; the result is null if the file
     * cannot be found.
     */
    _timelinePerfettoFile.value = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(traceFile)
  }

  /**
   * Same flow as getTimeline, using the sequential replay kind and its own file and stages.
   */
  suspend fun getTimelineSequential(status: TaskStatus, strategy: ExecutionStrategy) {
    if (strategy == ExecutionStrategy.DELETE_CACHE) {
      deleteBenchmarkArtifacts(status.taskKind)
      _timelineSequentialPerfettoFile.value = null
      timelineSequentialRenderStages = emptyList()
    }
    val perfettoFile =
      captureBenchmarkPerfetto(BenchmarkReplayKind.BenchmarkTimelineSequential, status, strategy)
    val traceFile = generateFrameTimelineTrace(perfettoFile, status, strategy)
    val samplesFile = artifactFile(traceFile, "_samples.json")

    // Reuse the cached samples only when they are newer than the trace they were extracted from.
    val cachedData =
      if (
        samplesFile.exists() &&
          samplesFile.length() > 0 &&
          samplesFile.lastModified() >= traceFile.lastModified()
      ) {
        try {
          prettyJson.decodeFromString<List<RenderStage>>(samplesFile.readText())
        } catch (e: IllegalArgumentException) {
          LOG.warn("Failed to decode cached JSON file ${samplesFile.name}, invalidating cache", e)
          FileUtil.delete(samplesFile)
          null
        }
      } else {
        null
      }

    val timelineSamples =
      cachedData
        ?: if (strategy == ExecutionStrategy.CACHE_ONLY) {
          throw CacheMissException()
        } else {
          status.step("Filtering trace") {
            val renderStages = extractRenderStages(traceFile)
            samplesFile.writeText(prettyJson.encodeToString(renderStages))
            renderStages
          }
        }
    timelineSequentialRenderStages = timelineSamples
    _timelineSequentialPerfettoFile.value =
      LocalFileSystem.getInstance().refreshAndFindFileByIoFile(traceFile)
  }


  suspend fun getFrameTiming(status: TaskStatus, strategy: ExecutionStrategy) {
    if (strategy == ExecutionStrategy.DELETE_CACHE) {
      deleteBenchmarkArtifacts(status.taskKind)
      // Clears the published stats so a stale result is not shown while the data is rebuilt.
      _frameTimingStats.value = null
    }

    val kind: BenchmarkReplayKind = BenchmarkReplayKind.BenchmarkFrameTiming
    val perfettoFile = captureBenchmarkPerfetto(kind, status, strategy)

    val samplesFile = artifactFile(perfettoFile, "_samples.json")
    val samples = samplesFile.cachedResult<List<FrameTimingAnalyzer.Sample>>(perfettoFile, strategy) {
      status.step("Extracting samples") { extractSamples(samplesFile, perfettoFile) }
    }

    val statsFile = artifactFile(perfettoFile, "_stats.json")
    // Stats depend on the samples file, not the trace, so re-extracting samples also invalidates
    // the statistics.
    val stats = statsFile.cachedResult<FrameTimingStatisticsProcessor.Result>(samplesFile, strategy) {
      status.step("Calculating statistics") { processStats(statsFile, samples) }
    }

    _frameTimingStats.value = stats
  }

  /**
   * Returns cached data if it exists and is up-to-date relative to [trigger].
   *
   * If cache is invalid, then recompute data if possible, otherwise throw.
   */
  private inline fun <reified T> File.cachedResult(
      trigger: File,
      strategy: ExecutionStrategy,
      fallback: () -> T,
  ): T {
    // A cache file is used only if it is non-empty and not older than its trigger; equal
    // timestamps count as fresh.
    if (exists() && length() > 0 && lastModified() >= trigger.lastModified()) {
      try {
        return prettyJson.decodeFromString(readText())
      } catch (e: IllegalArgumentException) {
        LOG.warn("Failed to decode cached JSON file $name, invalidating cache", e)
        FileUtil.delete(this)
      }
    }
    if (strategy == ExecutionStrategy.CACHE_ONLY) {
      throw CacheMissException()
    }
    return fallback()
  }


  suspend fun getRenderStageTiming(
    status: TaskStatus,
    strategy: ExecutionStrategy,
  ) {
    if (strategy == ExecutionStrategy.DELETE_CACHE) {
      this.deleteBenchmarkArtifacts(status.taskKind)
      // Cleared first so old statistics are not shown if the capture or any later step throws.
      this._renderStageTimingStats.value = null
    }

    val replayKind: BenchmarkReplayKind = BenchmarkReplayKind.BenchmarkRenderPassTiming
    val perfettoFile = this.captureBenchmarkPerfetto(replayKind,
                                                     status,
                                                     strategy)

    val samplesFile = this.artifactFile(perfettoFile, "_samples.json")
    val samples: List<RenderStageTimeAnalyzer.Sample> = run {
      // A cached result is used only when it is not older than its source file.
      if (samplesFile.exists() && samplesFile.length() > 0 &&
          samplesFile.lastModified() >= perfettoFile.lastModified()) {
        try {
          return@run prettyJson.decodeFromString<List<RenderStageTimeAnalyzer.Sample>>(samplesFile.readText())
        }
        catch (e: IllegalArgumentException) {
          LOG.warn("Failed to decode cached JSON file ${samplesFile.name}, " +
                   "invalidating cache", e)
          // A cache file that fails to decode is removed and rebuilt; under CACHE_ONLY this ends
          // in CacheMissException. Read errors other than decoding are not caught.
          FileUtil.delete(samplesFile)
        }
      }
      // CACHE_ONLY never extracts: a missing, empty, stale or undecodable cache fails here.
      if (strategy == ExecutionStrategy.CACHE_ONLY) {
        throw CacheMissException()
      }

      status.step("Extracting samples") {
        val extracted = this@TimelinePanelModel.extractSamples(perfettoFile)
        // Written before returning so its modification time is not older than the trace, and the
        // next run can reuse it.
        samplesFile.writeText(prettyJson.encodeToString(extracted))
        extracted
      }
    }
    val statisticsFile = this.artifactFile(perfettoFile, "_stats.json")
    val statistics: RenderStageTimeStatisticsProcessor.Result = run {
      if (statisticsFile.exists() && statisticsFile.length() > 0 &&
          statisticsFile.lastModified() >= samplesFile.lastModified()) {
        try {
          return@run prettyJson.decodeFromString<RenderStageTimeStatisticsProcessor.Result>(statisticsFile.readText())
        }
        catch (e: IllegalArgumentException) {
          LOG.warn("Failed to decode cached JSON file ${statisticsFile.name}, " +
                   "invalidating cache", e)
          FileUtil.delete(statisticsFile)
        }
      }
      if (strategy == ExecutionStrategy.CACHE_ONLY) {
        throw CacheMissException()
      }

      status.step("Calculating statistics") {
        val processed = this@TimelinePanelModel.processStats(samples)
        statisticsFile.writeText(prettyJson.encodeToString(processed))
        processed
      }
    }
    // Published only after both stages succeed. An exception leaves the previous value.
    this._renderStageTimingStats.value = statistics
  }

  suspend fun getFrameGpuCounters(status: TaskStatus, strategy: ExecutionStrategy) {
    if (strategy == ExecutionStrategy.DELETE_CACHE) {
      deleteBenchmarkArtifacts(status.taskKind) // Remove artifacts related to current task.
      // Cleared together with the deleted artifacts so observers do not keep showing counters from
      // files that no longer exist.
      _frameGpuCounters.value = emptyList()
    }
    val perfettoFile = captureBenchmarkPerfetto(BenchmarkReplayKind.BenchmarkFrameGpuCounters, status, strategy)

    // Samples step: a cached result is reused only if it is non-empty and not older than its source.
    val samplesFile = artifactFile(perfettoFile, "_samples.json")
    var cachedSamples: List<FrameGpuCountersAnalyzer.Sample>? = null
    // A cached stage is used only if its file is at least as new as the file it was derived from.
    // Rewriting samples therefore invalidates stats, and rewriting stats invalidates the final
    // counters.
    if (samplesFile.exists() &&
      samplesFile.length() > 0L &&
      samplesFile.lastModified() >= perfettoFile.lastModified()
    ) {
      try {
        cachedSamples = prettyJson.decodeFromString(
          ListSerializer(FrameGpuCountersAnalyzer.Sample.serializer()), samplesFile.readText()
        )
      } catch (e: IllegalArgumentException) {
        LOG.warn("Failed to decode cached JSON file ${samplesFile.name}, invalidating cache", e)
        FileUtil.delete(samplesFile)
      }
    }
    val samples = cachedSamples ?: run {
      // CACHE_ONLY never computes anything. A missing, empty, stale or unreadable artifact ends
      // the call with CacheMissException, and the published counters are left unchanged.
      if (strategy == ExecutionStrategy.CACHE_ONLY) {
        throw CacheMissException()
      }
      status.step("Extracting samples") {
        val extracted = FrameGpuCountersAnalyzer.extractSamples(perfettoFile)
        // Written after extraction, so its modification time is not older than the perfetto
        // file's, and the next run accepts it.
        samplesFile.writeText(
          prettyJson.encodeToString(ListSerializer(FrameGpuCountersAnalyzer.Sample.serializer()), extracted)
        )
        extracted
      }
    }

    // Statistics step
    val statsFile = artifactFile(perfettoFile, "_stats.json")
    var cachedStats: FrameGpuCountersStatisticsProcessor.Result? = null
    if (statsFile.exists() &&
      statsFile.length() > 0L &&
      statsFile.lastModified() >= samplesFile.lastModified()
    ) {
      try {
        cachedStats = prettyJson.decodeFromString(
          FrameGpuCountersStatisticsProcessor.Result.serializer(), statsFile.readText()
        )
      } catch (exception: IllegalArgumentException) {
        LOG.warn("Failed to decode cached JSON file ${statsFile.name}, invalidating cache", exception)
        FileUtil.delete(statsFile)
      }
    }
    val stats = cachedStats ?: run {
      if (strategy == ExecutionStrategy.CACHE_ONLY) {
        throw CacheMissException()
      }
      status.step("Calculating statistics") {
        val processed = FrameGpuCountersStatisticsProcessor.process(samples)
        statsFile.writeText(
          prettyJson.encodeToString(FrameGpuCountersStatisticsProcessor.Result.serializer(), processed)
        )
        processed
      }
    }

    // Counters step
    val flow = _frameGpuCounters
    val finalFile = artifactFile(perfettoFile, "_final.json")
    var cachedCounters: List<FrameGpuCounters.GpuCounter>? = null
    if (finalFile.exists() &&
      finalFile.length() > 0L &&
      finalFile.lastModified() >= statsFile.lastModified()
    ) {
      try {
        cachedCounters = prettyJson.decodeFromString(
          ListSerializer(FrameGpuCounters.GpuCounter.serializer()), finalFile.readText()
        )
      } catch (e: IllegalArgumentException) {
        LOG.warn("Failed to decode cached JSON file ${finalFile.name}, invalidating cache", e)
        FileUtil.delete(finalFile)
      }
    }
    val counters = cachedCounters ?: run {
      if (strategy == ExecutionStrategy.CACHE_ONLY) {
        throw CacheMissException()
      }
      status.step("Building counters") {
        // Building reads the perfetto trace again alongside the stats, not just the stats.
        val built = getFrameGpuCountersExecuteCachedJson(finalFile, perfettoFile, stats)
        finalFile.writeText(
          prettyJson.encodeToString(ListSerializer(FrameGpuCounters.GpuCounter.serializer()), built)
        )
        built
      }
    }
    // Published only after all three steps succeed. An exception in any step leaves the previous
    // value in place.
    flow.value = counters
  }

  suspend fun getRenderStageGpuCounters(status: TaskStatus, strategy: ExecutionStrategy) {
    if (strategy == ExecutionStrategy.DELETE_CACHE) {
      deleteBenchmarkArtifacts(status.taskKind) // Remove artifacts related to current task.
    }
    captureBenchmarkPerfetto(BenchmarkReplayKind.BenchmarkRenderPassGpuCounters, status, strategy)
  }

  /** Returns the file next to [perfettoFile] named after it without extension, plus [suffix]. */
  internal fun artifactFile(perfettoFile: File, suffix: String): File =
    File(perfettoFile.parentFile, perfettoFile.nameWithoutExtension + suffix)

    /**
     * Run [step] unless [resultFile] is non-empty and at least as new as [sourceFile].
     *
     * Throws [CacheMissException] when the result is stale and [strategy] only allows cached results.
     */
    internal suspend inline fun executeIfSourceModified(
        sourceFile: File,
        resultFile: File,
        status: TaskStatus,
        label: String,
        strategy: ExecutionStrategy,
        crossinline step: suspend () -> Unit,
    ) {
        // An empty result file counts as missing, and a result with the same timestamp as the
        // source counts as fresh. A cached result is used under every strategy.
        if (resultFile.exists() && resultFile.length() != 0L &&
            resultFile.lastModified() >= sourceFile.lastModified()
        ) {
            return
        }
        if (strategy == ExecutionStrategy.CACHE_ONLY) throw CacheMissException()
        status.step(label) { step() }
    }

    /**
     * Compute a value of type [T] and cache it as JSON in [resultFile].
     *
     * If the file is non-empty and at least as new as the source file, its decoded content is returned
     * instead. A cache file that fails to decode is deleted and the value is computed again.
     */
    private suspend inline fun <reified T> executeCachedJson(
        sourceFile: File,
        resultFile: File,
        status: TaskStatus,
        label: String,
        strategy: ExecutionStrategy,
        crossinline compute: suspend () -> T,
    ): T {
        if (resultFile.exists() && resultFile.length() > 0L &&
            resultFile.lastModified() >= sourceFile.lastModified()
        ) {
            try {
                // prettyJson ignores unknown keys, so a cache file with extra fields still
                // decodes. Malformed JSON raises SerializationException, which is an
                // IllegalArgumentException, so it is caught here. Read errors propagate.
                return prettyJson.decodeFromString<T>(resultFile.readText())
            } catch (ex: IllegalArgumentException) {
                LOG.warn("Failed to decode cached JSON file ${resultFile.name}, invalidating cache", ex)
                // After the delete, CACHE_ONLY still throws below, so a corrupt cache becomes a
                // cache miss rather than a decode error.
                FileUtil.delete(resultFile)
            }
        }
        if (strategy == ExecutionStrategy.CACHE_ONLY) throw CacheMissException()
        return status.step(label) {
            val value = compute()
            // The file is written only after compute returns. A failed compute leaves no cache
            // file, so the next run computes again.
            withContext(Dispatchers.IO) { resultFile.writeText(prettyJson.encodeToString(value)) }
            value
        }
    }

    /**
     * Extract samples from the specified trace file.
     *
     * If there is an up-to-date samples file available on disk, the execution is skipped and that file is used.
     */
    private suspend inline fun <reified T> extractSamplesCached(
        perfettoFile: File,
        status: TaskStatus,
        label: String,
        strategy: ExecutionStrategy,
        noinline analyze: suspend (String) -> T,
    ): T {
        val sourceFile = perfettoFile

        val samplesFile = artifactFile(perfettoFile, "_samples.json")
        val resultFile = samplesFile

        return executeCachedJson<T>(
            sourceFile = sourceFile,
            resultFile = resultFile,
            status = status,
            label = label,
            strategy = strategy,
        ) {
            analyze(perfettoFile.absolutePath)
        }
    }

    /**
     * Generate an intermediate analysis value from the collected samples.
     *
     * If there is an up-to-date stats file available on disk, the execution is skipped and that file is used.
     */
    private suspend inline fun <T, reified R> processStatsCached(
        perfettoFile: File,
        samples: List<T>,
        status: TaskStatus,
        label: String,
        strategy: ExecutionStrategy,
        noinline process: suspend (List<T>) -> R,
    ): R {
        // Stats freshness is checked against the samples file, not the trace, so regenerating the
        // samples invalidates the stats. If the samples file does not exist, File.lastModified
        // returns 0 and any non-empty stats file counts as fresh.
        val samplesFile = artifactFile(perfettoFile, "_samples.json")
        val sourceFile = samplesFile

        val statsFile = artifactFile(perfettoFile, "_stats.json")
        val resultFile = statsFile

        return executeCachedJson<R>(
            sourceFile = sourceFile,
            resultFile = resultFile,
            status = status,
            label = label,
            strategy = strategy,
        ) {
            process(samples)
        }
    }

    /**
     * Generate a filtered copy of the Perfetto trace.
     *
     * If there is an up-to-date file available on disk, the execution is skipped and that file is used.
     */
    internal suspend fun generateFrameTimelineTrace(
        perfettoFile: File,
        status: TaskStatus,
        strategy: ExecutionStrategy,
    ): File {
        val sourceFile = perfettoFile

        val filteredPerfettoFile = artifactFile(perfettoFile, "_filtered.perfetto")
        val resultFile = filteredPerfettoFile

        // This uses the same freshness rule as executeIfSourceModified. It is inlined here because
        // the step returns the output file.
        val shouldSkip =
            resultFile.exists() && resultFile.length() != 0L &&
                resultFile.lastModified() >= sourceFile.lastModified()

        if (!shouldSkip) {
            if (strategy == ExecutionStrategy.CACHE_ONLY) throw CacheMissException()
            status.step("Filtering trace") {
                TimelinePanelModelGenerateFrameTimelineTraceExecuteIfSourceModified(
                    resultFile, this, perfettoFile, status, strategy, filteredPerfettoFile,
                )()
            }
        }

        return filteredPerfettoFile
    }

    fun cancelCollection() {
        // Cancel any in-flight replay job.
        _replayJob.value?.cancel()
        _replayJob.value = null
        // Mark unfinished tasks as cancelled.
        _taskStatuses.value.values.forEach { status ->
            if (status.status.value is ProgressState.InProgress || status.status.value is ProgressState.NotStarted) {
                status.status.value = ProgressState.Failure("Cancelled")
            }
        }
    }


  /** A compatible, unlocked device that connects collects what the cache could not give. */
  private fun devicesChanged(status: DeviceStatus) {
    if (
      status is DeviceStatus.DeviceConnected &&
        status.isUnlocked &&
        nonSuccessfulTasks(_taskStatuses.value).isNotEmpty()
    ) {
      collectPerformanceData()
    }
  }

  /** Follows the selection of the latest trace state into [selectedRenderStage]. */
  private suspend fun perfettoTraceLatest(state: PerfettoTraceState?) = syncSelection(state, selectedRenderStage)

  /** The render stages of the whole (filtered) trace. */
  private suspend fun extractRenderStages(traceFile: File): List<RenderStage> =
    performanceAnalyzer.getAllRenderStages(traceFile.absolutePath)

  /** The render stage timing samples of each frame of [perfettoFile]. */
  private suspend fun extractSamples(perfettoFile: File): List<RenderStageTimeAnalyzer.Sample> =
    performanceAnalyzer.analyzeRenderStageTime(perfettoFile.absolutePath)

  /** The render stage statistics of [samples]. */
  private fun processStats(samples: List<RenderStageTimeAnalyzer.Sample>): RenderStageTimeStatisticsProcessor.Result =
    performanceAnalyzer.processRenderStageTimeStats(samples)

  /**
   * Extracts frame timing samples from [perfettoFile] and writes them as JSON to [resultFile].
   *
   * @param resultFile The file where the extracted [FrameTimingAnalyzer.Sample] list will be written.
   * @param perfettoFile The Perfetto trace file.
   * @return The list of extracted [FrameTimingAnalyzer.Sample] objects.
   */
  private suspend fun extractSamples(
    resultFile: File,
    perfettoFile: File,
  ): List<FrameTimingAnalyzer.Sample> {
    val samples: List<FrameTimingAnalyzer.Sample> =
      performanceAnalyzer.analyzeFrameTiming(perfettoFile.absolutePath)

    // An empty sample list is still written, as [], so the file exists after every successful
    // extraction; existing content is overwritten.
    resultFile.writeText(
      TimelinePanelModel.prettyJson.encodeToString(
        ListSerializer(FrameTimingAnalyzer.Sample.serializer()),
        samples,
      )
    )
    return samples
  }

  // Process frame timing stats with results cached to specific file
  private suspend fun processStats(
          resultFileFullPath: File,
          frameTimingSamples: List<FrameTimingAnalyzer.Sample>,
  ): FrameTimingStatisticsProcessor.Result {
      val frameTimingStatsResult =
              performanceAnalyzer.processFrameTimingStats(frameTimingSamples)
      // writeText overwrites any existing file with UTF-8 JSON; if writing throws, the computed
      // result is lost and never returned.
      resultFileFullPath.writeText(
              prettyJson.encodeToString(
                      FrameTimingStatisticsProcessor.Result.serializer(),
                      frameTimingStatsResult
              )
      )
      return frameTimingStatsResult
  }

  /**
   * Builds the GPU counter list from [cachedStats], using the GPU counter specs loaded from
   * [perfettoFile], and writes it as JSON to [resultFile].
   *
   * @param resultFile The file where the [FrameGpuCounters.GpuCounter] list will be written.
   * @param perfettoFile The Perfetto trace file the counter specs are loaded from. If loading fails,
   * a warning is logged and no specs are used.
   * @param cachedStats The statistics the counters are built from.
   * @return The built list of [FrameGpuCounters.GpuCounter].
   */
  private suspend fun getFrameGpuCountersExecuteCachedJson(
    resultFile: File,
    perfettoFile: File,
    cachedStats: FrameGpuCountersStatisticsProcessor.Result,
  ): List<FrameGpuCounters.GpuCounter> {
    // Keyed by spec name; if two specs share a name, associateBy keeps the last one.
    val gpuSpecMap: Map<String, GpuCounterDescriptorOuterClass.GpuCounterDescriptor.GpuCounterSpec> =
      try {
        val gpuSpecs =
          FileInputStream(perfettoFile).use {
            // use closes the stream even when loading throws.
            PerfettoGpuCounters.loadGpuCounterSpecs(it, dispatcher)
          }
        gpuSpecs.associateBy { it.name }
      } catch (e: Exception) {
        TimelinePanelModel.LOG.warn("Failed to load GPU counter specs", e)
        emptyMap()
      }

    val gpuCounterList: List<FrameGpuCounters.GpuCounter> =
      FrameGpuCounters.buildCounters(cachedStats, gpuSpecMap)

    // writeText replaces any existing content as UTF-8; a write failure throws, so the list is not
    // returned.
    resultFile.writeText(
      TimelinePanelModel.prettyJson.encodeToString(
        ListSerializer(FrameGpuCounters.GpuCounter.serializer()),
        gpuCounterList,
      )
    )
    return gpuCounterList
  }

  private fun prepareExportFile(
      finalFile: File,
      strategy: ExecutionStrategy,
  ): Boolean? {
      if (finalFile.exists() && strategy == ExecutionStrategy.DELETE_CACHE) {
          FileUtil.delete(finalFile)
      }
      // Null when finalFile has no parent; false also when the directories already exist.
      return finalFile.parentFile?.mkdirs()
  }
}

/** Routes a single [TaskKind] to its TimelinePanelModel method. Exceptions propagate up. */
@Suppress("RedundantSuspendModifier")
private suspend fun executeTask(
  kind: TaskKind,
  model: TimelinePanelModel,
  status: TaskStatus,
  strategy: ExecutionStrategy,
) {
  // Every kind is passed the caller's status and strategy unchanged.
  when (kind) {
    TaskKind.TIMELINE -> model.getTimeline(status, strategy)
    TaskKind.TIMELINE_SEQUENTIAL -> model.getTimelineSequential(status, strategy)
    TaskKind.FRAME_TIMING -> model.getFrameTiming(status, strategy)
    TaskKind.FRAME_GPU_COUNTERS -> model.getFrameGpuCounters(status, strategy)
    // RENDER_PASS kinds are served by the model's render-stage methods.
    TaskKind.RENDER_PASS_TIMING -> model.getRenderStageTiming(status, strategy)
    TaskKind.RENDER_PASS_GPU_COUNTERS -> model.getRenderStageGpuCounters(status, strategy)
    TaskKind.SCREENSHOT -> model.getFrameScreenshot(status, strategy)
    TaskKind.EXPORT_RENDER_DOC -> model.captureRenderDocTrace(status, strategy)
  }
}

private class TimelinePanelModelGetDevice(private val device: Device) {
  /**
   * Suspends until the device's combined initialization progress reports Success.
   */
  suspend operator fun invoke(): CombinedProgressState.ProgressState =
    device.initializationProgress.combinedProgress.awaitFirstState(CombinedProgressState.ProgressState.Success)
}

private class TimelinePanelModelGetDeviceConnectedStatus() {
  /**
   * Every status except PendingDiscovery counts as connected.
   */
  suspend operator fun invoke(deviceStatus: DeviceStatus): Boolean = deviceStatus !is DeviceStatus.PendingDiscovery
}

/** Forwards straight to IDEA blocking API — FileUtil.delete is not suspend. */
@Suppress("RedundantSuspendModifier", "UnusedReceiverParameter")
private suspend fun deleteFile(finalFile: File): Boolean = FileUtil.delete(finalFile)

/** One-line suspend wrapper that writes [reportContent] to [finalFile]. */
@Suppress("RedundantSuspendModifier", "UnusedReceiverParameter")
private suspend fun writeBenchmarkReport(finalFile: File, reportContent: String): Unit = finalFile.writeText(reportContent)

/**
 * Runs [step] and ensures the result file now exists and is not empty. If not, throws.
 */
suspend fun ensureResultFile(step: suspend () -> Unit, resultFile: File) {
  step()
  // A file that was created but left empty counts as failure, just like a missing one.
  if (!resultFile.exists() || resultFile.length() == 0L) {
    throw Exception("Result file is empty or missing: ${resultFile.name}")
  }
}

/** Wraps [block] as a block that runs in a [CoroutineScope]. */
internal fun runTimeboxedSafelyBlock(block: suspend () -> Unit): suspend CoroutineScope.() -> Unit = {
  block()
}

/**
 * Runs [analyze] against [perfettoFile], writes the result as pretty-printed JSON to [resultFile],
 * and returns the result.
 */
internal suspend inline fun <reified T> cacheJsonResult(
  resultFile: File,
  perfettoFile: File,
  analyze: suspend (String) -> T,
): T {
  val result = analyze(perfettoFile.absolutePath)
  // Written only after analyze returns, so a failed analysis leaves any earlier file untouched.
  resultFile.writeText(TimelinePanelModel.prettyJson.encodeToString(result))
  return result
}

/**
 * Returns a block that calls [process] on [samples], saves the processing result to [resultFile]
 * in JSON format, and returns it.
 *
 * @param <T> The type of the samples
 * @param <R> The type of the result of the processing
 */
internal inline fun <T, reified R> processAndCacheToJson(
  resultFile: File,
  noinline process: suspend (List<T>) -> R,
  samples: List<T>,
): suspend () -> R = {
  val result = process(samples)
  // Write the result to the Json file.
  resultFile.writeText(TimelinePanelModel.prettyJson.encodeToString(result))
  result
}

internal suspend fun enqueueTasksBody(
    scope: CoroutineScope,
    currentJob: Job?,
    tasksProvider: () -> Collection<TaskKind>,
    model: TimelinePanelModel,
    strategy: ExecutionStrategy,
) {
    try {
        // Waiting for the previous job first keeps batches from overlapping, and tasks are read
        // only after that wait.
        currentJob?.join()
        val tasks = tasksProvider()
        if (tasks.isNotEmpty()) {
            model.executeTasksInternal(tasks, strategy)
        }
    } finally {
        // Cancelling this job also cancels the job it was queued behind.
        if (scope.coroutineContext.job.isCancelled) currentJob?.cancel()
        // Clear the replay job only if it is still this coroutine's job.
        model._replayJob.compareAndSet(scope.coroutineContext.job, null)
    }
}

private class TimelinePanelModelGenerateFrameTimelineTraceExecuteIfSourceModified(
  private val resultFile: File,
  private val model: TimelinePanelModel,
  private val perfettoFile: File,
  private val status: TaskStatus,
  private val strategy: ExecutionStrategy,
  private val filteredPerfettoFile: File,
) {
  suspend operator fun invoke() {
    val samplesFile = model.artifactFile(perfettoFile, "_samples.json")

    val renderStages: List<List<RenderStage>> = run {
      // The cached samples are reused only if the file is non-empty and no older than the trace,
      // so re-recording the trace forces a fresh analysis.
      if (samplesFile.exists() && samplesFile.length() > 0 &&
        samplesFile.lastModified() >= perfettoFile.lastModified()
      ) {
        try {
          return@run TimelinePanelModel
            .prettyJson
            .decodeFromString<List<List<RenderStage>>>(samplesFile.readText())
        } catch (e: IllegalArgumentException) {
          // An undecodable cache is deleted and the code falls through, so the samples are
          // rebuilt, or CACHE_ONLY throws.
          TimelinePanelModel.LOG.warn("Failed to decode cached JSON file ${samplesFile.name}, invalidating cache", e)
          FileUtil.delete(samplesFile)
        }
      }

      // CACHE_ONLY never runs the analyzer: a missing, stale or corrupt cache ends here.
      if (strategy == ExecutionStrategy.CACHE_ONLY) {
        throw TimelinePanelModel.CacheMissException()
      }

      return@run status.step("Filtering trace") {
        val stages = model.performanceAnalyzer.getPerFrameRenderStages(perfettoFile.absolutePath)
        // The cache is written before returning, so the next call can skip the analysis.
        samplesFile.writeText(
          TimelinePanelModel.prettyJson.encodeToString<List<List<RenderStage>>>(stages)
        )
        stages
      }
    }

    val targetFrame = TimelinePanelModel.selectTimelineTargetFrame(renderStages)
    val allParts = targetFrame?.flatMap { it.parts }.orEmpty()

    if (allParts.isEmpty()) {
      throw IllegalStateException("No frames identified in trace")
    }

    val startNs = allParts.minOf { it.startNs }
    // The window ends at the latest part end, e.g. a part with start 100 and duration 50 ends at
    // 150.
    val endNs = allParts.maxOf { it.startNs + it.durationNs }

    PerfettoCropper.splitGpuFrameTimeline(
      perfettoFile,
      filteredPerfettoFile,
      startNs,
      endNs,
      model.dispatcher,
    )

    if (!resultFile.exists() || resultFile.length() == 0L) {
      throw Exception("Result file is empty or missing: ${resultFile.name}")
    }
  }
}

/**
 * Replays the capture on [device] for [replayKind] and keeps the result as [targetFile]: the result the
 * replay fetched is moved there when it landed elsewhere. Fails when no non-empty result is left.
 */
private suspend fun captureReplayArtifactBlock(
  model: TimelinePanelModel,
  targetFile: File,
  replayKind: GfxrReplayKind,
  device: Device,
) {
  ensureResultFile(
    step = {
      val result =
        model.replayCaptureUtils.replayCapture(device, model.captureInfo.files.gfxr.toPath(), replayKind, false)
      if (result.absoluteFile != targetFile.absoluteFile) {
        withContext(model.dispatcher) {
          targetFile.parentFile?.mkdirs()
          result.copyTo(targetFile, overwrite = true)
          result.delete()
        }
      }
    },
    resultFile = targetFile,
  )
}
