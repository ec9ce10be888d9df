/*
 * Holds the plain data passed through FrameProfilerViewController: capture identity, the current
 * view state, task progress, a summary and the result of a view change. FrameCaptureInfo appears
 * in every result, so each answer names the capture it is about, including when a null id picked
 * the default target. The enums fix the allowed values for tabs, timeline modes, stage types,
 * tasks and their statuses.
 */
package com.android.tools.sherlock.common.ai.frame

import com.android.tools.sherlock.common.ai.TabPlacement

/** An open capture tab and the id an assistant names it by. */
data class FrameCaptureInfo(
  val captureId: String,
  val path: String,
  val name: String,
  val isDefaultTarget: Boolean,
  val tabPlacement: TabPlacement,
)

/**
 * Everything getView returns for one capture: its identity, what is shown, each task's status and
 * the summary.
 */
data class FrameCaptureView(
  val capture: FrameCaptureInfo,
  val state: FrameViewState,
  val tasks: List<FrameTaskState>,
  val summary: FrameSummary,
)

/** What the user looks at: tabs, timeline mode and visible range, the selected render stage and GPU counter. */
data class FrameViewState(
  val mainTab: FrameTab,
  val selectedPerformanceTab: FramePerformanceTab,
  val openBottomTabs: List<FrameTab>,
  val timelineMode: FrameTimelineMode,
  val isZoomedToRange: Boolean,
  val selectedRangeStartNs: Long?,
  val selectedRangeEndNs: Long?,
  val traceStartNs: Long?,
  val traceEndNs: Long?,
  val selectedRenderStage: FrameRenderStageInfo?,
  val selectedGpuCounter: String?,
)

/** A row of the Render Stages table; [number] counts from 1, [index] among the stages of its [type]. */
data class FrameRenderStageInfo(
  val number: Int,
  val type: FrameRenderStageType,
  val index: Int,
  val name: String,
  val durationMs: Double,
  val durationMarginOfError: Double,
  val windowDurationPercentage: Double?,
  val timelineStartNs: Long?,
  val timelineEndNs: Long?,
)

/**
 * Report figures for one capture; the frame timing averages and margin are nullable, while the
 * counts are not.
 */
data class FrameSummary(
  val averageActiveFrameDurationMs: Double?,
  val averageIdleDurationMs: Double?,
  val averageFrameDurationMs: Double?,
  val frameDurationMarginOfErrorMs: Double?,
  val renderStageCount: Int,
  val slowestRenderStages: List<FrameRenderStageInfo>,
  val gpuCounterCount: Int,
  val deviceModel: String,
  val captureDeviceNote: String?,
)

/**
 * The status of one replay task, with an optional message.
 */
data class FrameTaskState(val task: FrameTask, val status: FrameTaskStatus, val message: String?)

/** What to change; a null field (and fitSelection false) leaves that part of the view as it is. */
data class FrameViewChange(
  val tab: FrameTab? = null,
  val performanceTab: FramePerformanceTab? = null,
  val renderStage: Int? = null,
  val counter: String? = null,
  val visibleStartNs: Long? = null,
  val visibleEndNs: Long? = null,
  val fitSelection: Boolean = false,
)

/**
 * What setView returns: the changes reported as applied and the warnings as separate lists, plus
 * the resulting view state.
 */
data class FrameSetViewResult(
  val capture: FrameCaptureInfo,
  val applied: List<String>,
  val warnings: List<String>,
  val state: FrameViewState,
)

/** A section of the benchmark report, in Markdown. */
data class FrameQueryResult(val capture: FrameCaptureInfo, val section: String)

/**
 * Selects the report section that query returns.
 */
enum class FrameQueryKind {
  DEVICE_INFORMATION,
  FRAME_TIMING,
  RENDER_STAGES,
  FRAME_GPU_COUNTERS,
}

enum class FrameTab {
  PERFORMANCE,
  FRAME_INSPECTOR,
}

enum class FramePerformanceTab {
  RENDER_STAGES,
  FRAME_GPU_COUNTERS,
}

enum class FrameTimelineMode {
  PARALLEL,
  SEQUENTIAL,
}

enum class FrameRenderStageType {
  RENDER_PASS,
  COPY,
  COMPUTE,
  UNKNOWN,
}

/**
 * The replay tasks whose progress FrameTaskState reports.
 */
enum class FrameTask {
  TIMELINE,
  TIMELINE_SEQUENTIAL,
  FRAME_TIMING,
  FRAME_GPU_COUNTERS,
  RENDER_PASS_TIMING,
  RENDER_PASS_GPU_COUNTERS,
  SCREENSHOT,
}

enum class FrameTaskStatus {
  NOT_STARTED,
  IN_PROGRESS,
  SUCCESS,
  FAILED,
  WARNING,
  DISABLED,
}
