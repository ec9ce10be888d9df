/*
 * Converts between the explorer's enums and the shared AI frame types, in both directions. It also
 * builds render stage summaries from the performance tab rows and the timeline. renderStages reads
 * the current value of each flow once, so it returns a snapshot, and later updates do not change
 * the returned list.
 */
package com.google.sherlock.ai.tools.frame

import com.android.tools.sherlock.common.ai.frame.FramePerformanceTab
import com.android.tools.sherlock.common.ai.frame.FrameRenderStageInfo
import com.android.tools.sherlock.common.ai.frame.FrameRenderStageType
import com.android.tools.sherlock.common.ai.frame.FrameTab
import com.google.sherlock.frame.benchmark.RenderStageType
import com.google.sherlock.frame.captureexplorer.GfxrCaptureExplorerModel
import com.google.sherlock.frame.performance.PerformanceTabModel
import com.google.sherlock.frame.performance.SelectedRenderStage

/**
 * Maps the render stage rows of the performance tab to a list of [FrameRenderStageInfo], adding the
 * share of the active frame duration and the time span of the matching timeline stage.
 */
fun FrameCaptureModels.renderStages(): List<FrameRenderStageInfo> {
  // These rows set the order and count of the result: one FrameRenderStageInfo per row.
  val rowStages = performance.renderStagesTabModel.rows.value
  val activeStages = timeline.activeTimelineRenderStages

  val stats = timeline.frameTimingStats.value
  // The average is converted to milliseconds. takeIf turns a zero or negative average into null,
  // so windowDurationPercentage becomes null instead of dividing by zero. The same happens when
  // there are no stats.
  val windowDurationAvg = stats?.activeDurationNs?.nsToMs()?.average?.takeIf { it > 0 }

  return rowStages.mapIndexed { idx, row ->
    val flatIndex = checkNotNull(SelectedRenderStage.fromIndex(rowStages, idx) { it.type })
    // getOrNull below makes a failed lookup give empty parts, whatever out-of-range index indexOf
    // returns.
    val activeStageIndex =
        SelectedRenderStage.indexOf(activeStages, flatIndex) { it.type }

    // Parts of the matching timeline stage, or none if there is no match
    val parts = activeStages.getOrNull(activeStageIndex)?.parts.orEmpty()

    // number is 1-based. Example: a row averaging 2 ms in an 8 ms window gives 25. Parts starting
    // at 100 ns for 50 ns and at 300 ns for 20 ns span 100 to 320. With no parts, both bounds are
    // null.
    FrameRenderStageInfo(
        number = idx + 1,
        type = row.type.toFrameRenderStageType(),
        index = flatIndex.index,
        name = row.name,
        durationMs = row.durationMs.average,
        durationMarginOfError = row.durationMs.marginOfError,
        windowDurationPercentage = windowDurationAvg?.let { row.durationMs.average / it * 100 },
        timelineStartNs = parts.minOfOrNull { it.startNs },
        timelineEndNs = parts.maxOfOrNull { it.startNs + it.durationNs },
    )
  }
}

/**
 * All three debugger tabs map to FRAME_INSPECTOR, so this mapping cannot be reversed one-to-one.
 */
fun GfxrCaptureExplorerModel.Tab.toFrameTab(): FrameTab {
  return when (this) {
    GfxrCaptureExplorerModel.Tab.PERFORMANCE -> FrameTab.PERFORMANCE
    GfxrCaptureExplorerModel.Tab.FRAME_DEBUGGER -> FrameTab.FRAME_INSPECTOR
    GfxrCaptureExplorerModel.Tab.OLD_DEBUGGER -> FrameTab.FRAME_INSPECTOR
    GfxrCaptureExplorerModel.Tab.OLD_DRAW_CALLS -> FrameTab.FRAME_INSPECTOR
  }
}

fun PerformanceTabModel.Tab.toFramePerformanceTab(): FramePerformanceTab {
  return when (this) {
    PerformanceTabModel.Tab.RENDER_STAGES -> FramePerformanceTab.RENDER_STAGES
    PerformanceTabModel.Tab.FRAME_GPU_COUNTERS -> FramePerformanceTab.FRAME_GPU_COUNTERS
  }
}

fun RenderStageType.toFrameRenderStageType(): FrameRenderStageType {
  return when (this) {
    RenderStageType.RENDER_PASS -> FrameRenderStageType.RENDER_PASS
    RenderStageType.COPY -> FrameRenderStageType.COPY
    RenderStageType.COMPUTE -> FrameRenderStageType.COMPUTE
    RenderStageType.UNKNOWN -> FrameRenderStageType.UNKNOWN
  }
}

/**
 * Inverse of toFramePerformanceTab. The exhaustive when stops compiling if either enum gains a
 * value.
 */
fun FramePerformanceTab.toPerformanceTab(): PerformanceTabModel.Tab {
  return when (this) {
    FramePerformanceTab.RENDER_STAGES -> PerformanceTabModel.Tab.RENDER_STAGES
    FramePerformanceTab.FRAME_GPU_COUNTERS -> PerformanceTabModel.Tab.FRAME_GPU_COUNTERS
  }
}

/**
 * Inverse of toFrameRenderStageType, one value for one value.
 */
fun FrameRenderStageType.toRenderStageType(): RenderStageType {
  return when (this) {
    FrameRenderStageType.RENDER_PASS -> RenderStageType.RENDER_PASS
    FrameRenderStageType.COPY -> RenderStageType.COPY
    FrameRenderStageType.COMPUTE -> RenderStageType.COMPUTE
    FrameRenderStageType.UNKNOWN -> RenderStageType.UNKNOWN
  }
}
