package com.google.sherlock.frame.performance

import androidx.compose.ui.graphics.ImageBitmap
import com.android.tools.sherlock.common.system.perfetto.models.state.PerfettoTraceState
import com.android.tools.sherlock.common.system.views.perfetto.PerfettoView
import com.android.tools.sherlock.common.system.views.perfetto.PerfettoViewConfig
import com.google.sherlock.common.mapToStateFlow
import com.google.sherlock.common.models.checkbox.SimpleCheckboxModel
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.GfxrCaptureInfo
import com.google.sherlock.frame.benchmark.FrameGpuCounters
import com.google.sherlock.frame.benchmark.FrameTimingStatisticsProcessor
import com.google.sherlock.frame.benchmark.RenderStage
import com.google.sherlock.frame.benchmark.RenderStageTimeStatisticsProcessor
import com.google.sherlock.register.AndroidDeviceManager
import com.google.sherlock.task.DeviceTaskService
import com.google.sherlock.workflow.capture.recording.replay.DefaultReplayUtils
import com.google.sherlock.workflow.capture.recording.replay.ReplayCaptureUtils
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.application
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/** Model for the [TimelinePanel] which handles UI state and core actions */
class TimelinePanelModel(
  project: Project,
  override val scope: CoroutineScope,
  val captureInfo: GfxrCaptureInfo,
  val fileEditor: FileEditor,
  private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
  private val replayCaptureUtils: ReplayCaptureUtils = DefaultReplayUtils,
  private val performanceAnalyzer: PerformanceAnalyzer = DefaultPerformanceAnalyzer,
  sharingStarted: SharingStarted = SharingStarted.WhileSubscribed(),
  private val selectedRenderStage: MutableStateFlow<SelectedRenderStage>? = null,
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
  private val taskStatuses = _taskStatuses.asStateFlow()

  private val isRenderDocExportActive = isTaskKindActiveFlow(TaskKind.EXPORT_RENDER_DOC)

  private val _isBenchmarkReportExportActive = MutableStateFlow(false)
  private val isBenchmarkReportExportActive = _isBenchmarkReportExportActive.asStateFlow()

  private val _timelinePerfettoFile = MutableStateFlow<VirtualFile?>(null)
  private val timelinePerfettoFile = _timelinePerfettoFile.asStateFlow()

  private val _timelineSequentialPerfettoFile = MutableStateFlow<VirtualFile?>(null)
  private val timelineSequentialPerfettoFile = _timelineSequentialPerfettoFile.asStateFlow()

  @Volatile private var timelineRenderStages: List<RenderStage> = emptyList()

  @Volatile private var timelineSequentialRenderStages: List<RenderStage> = emptyList()

  val sequentialCheckboxModel = SimpleCheckboxModel(scope, false)

  private val _frameTimingStats =
    MutableStateFlow<FrameTimingStatisticsProcessor.Result?>(null)
  private val frameTimingStats = _frameTimingStats.asStateFlow()

  private val _frameGpuCounters = MutableStateFlow<List<FrameGpuCounters.GpuCounter>>(emptyList())
  private val frameGpuCounters = _frameGpuCounters.asStateFlow()

  private val _renderStageTimingStats = MutableStateFlow<RenderStageTimeStatisticsProcessor.Result?>(null)
  private val renderStageTimingStats = _renderStageTimingStats.asStateFlow()

  private val _screenshotImage = MutableStateFlow<ImageBitmap?>(null)
  private val screenshotImage = _screenshotImage.asStateFlow()

  /** Model for the job for the replay which collects perfetto data. */
  private val _replayJob = MutableStateFlow<Job?>(null)

  private val replayJob = _replayJob.asStateFlow()
  /**
   * A null job and a finished or cancelled job both read as not collecting.
   */
  private val isCollecting = replayJob.mapToStateFlow(scope) { it?.isActive ?: false }

  private val deviceStatusText =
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
  private val requiredDeviceText =
    "Connect the ${captureInfo.metadata.deviceModel} (serial: ${captureInfo.metadata.deviceId}) used when capturing this trace"

  /**
   * Unlike the other derived flows, this one starts eagerly, so counts stay current even with no
   * subscriber.
   */
  private val combinedTasksStatus: StateFlow<CombinedTasksStatus> =
    taskStatuses
      .flatMapLatest { statusMap ->
        if (statusMap.isEmpty()) {
          // combine over no flows would emit nothing, so an empty map is turned into explicit zero
          // counts instead.
          flowOf(CombinedTasksStatus(0, 0, 0, 0))
        } else {
          // Each task's status flow is paired with its kind, and the kinds are grouped by current
          // state, so each count is the number of distinct kinds in that state. For example, one
          // export RUNNING and another kind DONE gives running=1, done=1 and the rest 0.
          combine(statusMap.map { (reason, status) -> status.map { reason to it } }) { statuses ->
            val summary =
              statuses
                .groupBy({ it.second.state }, { it.first })
                .mapValues { (_, reasons) -> reasons.toSet() }

            CombinedTasksStatus(
              starting = summary[TaskState.STARTING]?.size ?: 0,
              running = summary[TaskState.RUNNING]?.size ?: 0,
              error = summary[TaskState.ERROR]?.size ?: 0,
              done = summary[TaskState.DONE]?.size ?: 0,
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
    private val FRAME_PROFILER_PERFETTO_VIEW_CONFIG =
      PerfettoViewConfig(false, false, false, false, false, "GPU Queues")

    private const val EXPORT_RENDER_DOC_NOTIFICATION_GROUP = "Export to RenderDoc"
    private const val EXPORT_BENCHMARK_RESULTS_NOTIFICATION_GROUP = "Export Benchmark Results"
    private const val SAMPLES_JSON_SUFFIX = "_samples.json"
    private const val STATS_JSON_SUFFIX = "_stats.json"
    private const val FILTERED_PERFETTO_SUFFIX = "_filtered.perfetto"
    private const val FINAL_JSON_SUFFIX = "_final.json"
    private val DEVICE_INIT_TIMEOUT = 30.seconds
    private val INDIVIDUAL_BENCHMARK_TIMEOUT = 60.seconds

    private val prettyJson = Json { prettyPrint = true }

    // The logger is created on first use.
    private val LOG by lazy { Logger.getInstance(TimelinePanelModel::class.java) }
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
}
