package com.google.sherlock.ai.tools.frame

import com.android.tools.sherlock.common.ai.frame.FramePerformanceTab
import com.android.tools.sherlock.common.ai.frame.FrameProfilerToolException
import com.android.tools.sherlock.common.ai.frame.FrameRenderStageInfo
import com.android.tools.sherlock.common.ai.frame.FrameTab
import com.android.tools.sherlock.common.ai.frame.FrameTask
import com.android.tools.sherlock.common.ai.frame.FrameTaskStatus
import com.android.tools.sherlock.common.ai.frame.FrameViewChange
import com.android.tools.sherlock.common.system.perfetto.TimeSpan
import com.android.tools.sherlock.common.system.perfetto.models.state.PerfettoTraceState
import com.google.sherlock.frame.performance.RenderStagesTabModel
import com.google.sherlock.frame.performance.SelectedRenderStage

/**
 * Changes what the user looks at in the Frame Profiler: the selected tab, the sub-tab of the
 * performance tab, the selected render stage, the selected GPU counter, and the visible part of
 * the GPU timeline.
 */
internal object FrameViewWriter {

  /** What one call to the view-writer tool changed. */
  class Applied(
    /** Each change, in the words the model reports to the user. Empty when the view already matched. */
    val changes: List<String>,
    /** Notes about the request, to report to the user. */
    val warnings: List<String>,
  )

  /**
   * Changes the Frame Profiler view.
   *
   * @param fileName the capture file, named in the hints on loading the GPU timeline.
   */
  fun apply(models: FrameCaptureModels, change: FrameViewChange, fileName: String): Applied {
    /**
     * A change with every field at its default asks for nothing, so it fails instead of returning
     * an empty result.
     */
    if (change == FrameViewChange()) fail("Set at least one field of the view to change.")
    val warnings = mutableListOf<String>()
    val usesPerformanceTab =
      change.performanceTab != null ||
        change.renderStage != null ||
        change.counter != null ||
        change.visibleStartNs != null ||
        change.visibleEndNs != null ||
        change.fitSelection
    /**
     * Any performance-tab field already implies the performance tab, so naming frame_inspector
     * alongside one contradicts itself.
     */
    if (change.tab == FrameTab.FRAME_INSPECTOR && usesPerformanceTab) {
      fail(
        "The render stages, the GPU counters and the GPU timeline are on the performance tab, " +
          "not on the frame_inspector tab."
      )
    }
    /**
     * Setting only performance-tab fields switches to the performance tab. Null leaves the tab as
     * it is.
     */
    val frameTab = change.tab ?: if (usesPerformanceTab) FrameTab.PERFORMANCE else null
    val uiTab =
      frameTab?.let { wanted ->
        models.selectedTab.value?.takeIf { it.toFrameTab() == wanted }
          ?: models.tabs.firstOrNull { it.toFrameTab() == wanted }
          ?: fail("The ${wanted.label} tab is not available.")
      }
    val stages = models.renderStages()
    val stage =
      change.renderStage?.let { number ->
        stages.firstOrNull { it.number == number } ?: fail(missingStage(models, number))
      }
    val counter =
      change.counter?.let { name ->
        models.timeline.frameGpuCounters.value.firstOrNull { it.name.equals(name, ignoreCase = true) }
          ?: fail(missingCounter(models, name))
      }
    /**
     * With no sub-tab named, the counter decides over the render stage when both are set.
     */
    val performanceTab =
      change.performanceTab
        ?: when {
          counter != null -> FramePerformanceTab.FRAME_GPU_COUNTERS
          stage != null -> FramePerformanceTab.RENDER_STAGES
          else -> null
        }
    /**
     * Every check that can fail runs before this point, so a failing request leaves the view
     * untouched.
     */
    val range = visibleRange(models, change, stage, stages, fileName, warnings)

    val changes = mutableListOf<String>()

    if (uiTab != null && uiTab != models.selectedTab.value) {
      models.selectTab(uiTab)
      // frameTab is non-null whenever uiTab is.
      changes += "Showed the ${frameTab!!.label} tab."
    }

    if (performanceTab != null && performanceTab.toPerformanceTab() != models.performance.selectedTab.value) {
      models.performance.selectTab(performanceTab.toPerformanceTab())
      changes += "Showed the ${performanceTab.label} sub-tab."
    }

    val selection = stage?.let { SelectedRenderStage(it.type.toRenderStageType(), it.index) }
    if (selection != null && selection != models.selectedRenderStage.value) {
      models.performance.renderStagesTabModel.onSelectRenderStage(selection)
      changes += "Selected render stage ${stage!!.numberAndName}."
    }

    val counters = models.performance.frameGpuCountersTabModel
    if (counter != null && counter != counters.selectedCounter.value) {
      counters.selectCounter(counter)
      changes += "Selected the GPU counter '${counter.name}'."
    }

    if (range != null) {
      val (traceState, span) = range
      // A change is reported only when setVisibleTime returns true.
      if (traceState.setVisibleTime(span)) {
        changes += "Showed ${span.startNs} to ${span.endNs} ns of the GPU timeline."
      }
    }
    return Applied(changes, warnings)
  }

  /**
   * The nanoseconds to show in the GPU timeline together with the trace state that shows them,
   * or null when the visible part of the timeline stays as it is. Throws when the request does
   * not fit the loaded timeline.
   */
  private fun visibleRange(
    models: FrameCaptureModels,
    change: FrameViewChange,
    stage: FrameRenderStageInfo?,
    stages: List<FrameRenderStageInfo>,
    fileName: String,
    warnings: MutableList<String>,
  ): Pair<PerfettoTraceState, TimeSpan>? {
    val requestedStart = change.visibleStartNs
    val requestedEnd = change.visibleEndNs
    val requested =
      when {
        change.fitSelection -> {
          if (requestedStart != null || requestedEnd != null) {
            fail("Set visibleStartNs and visibleEndNs, or fitSelection, not both.")
          }
          null
        }
        requestedStart == null && requestedEnd == null -> null
        requestedStart == null || requestedEnd == null -> fail("Set both visibleStartNs and visibleEndNs.")
        requestedStart >= requestedEnd -> fail("visibleStartNs must be less than visibleEndNs.")
        else -> TimeSpan(requestedStart, requestedEnd)
      }

    val traceProcessor = models.timeline.perfettoTraceState.value
    val stageTimeline = stage?.let { timelineSpan(it) }
    // With no range and no fitSelection, the timeline moves only to reveal a newly selected stage.
    if (requested == null && !change.fitSelection) {
      // No range was asked for. Bring a newly selected render stage into view when it is not.
      if (stage != null && traceProcessor == null) {
        warnings +=
          "The GPU timeline is not loaded yet, and the Frame Profiler clears the selected render " +
          "stage when it loads. ${timelineLoadHint(models, fileName)} Select the render stage " +
          "again after the timeline loads."
      }
      // A stage with no slices on the timeline, or an unloaded timeline, leaves the view as it is.
      if (stage == null || stageTimeline == null || traceProcessor == null) return null
      val visible = traceProcessor.visibleTime ?: return null
      if (visible.contains(stageTimeline)) return null
      val trace = traceProcessor.traceTime
      // Zoom to the stage when it has a duration inside the trace. Otherwise scroll to it, which
      // leaves the zoom level unchanged.
      val canZoom =
        stageTimeline.startNs < stageTimeline.endNs &&
          stageTimeline.endNs > trace.startNs &&
          stageTimeline.startNs < trace.endNs
      val target = if (canZoom) stageTimeline.boundedBy(trace) else scrollRange(visible, stageTimeline, trace)
      // Bounding or scrolling can yield the current view. That counts as no change and gives no
      // warning.
      if (target == visible) return null
      warnings +=
        "Render stage ${stage.numberAndName} was not in view, so the GPU timeline " +
          "${if (canZoom) "zoomed" else "moved"} to it."
      return traceProcessor to target
    }

    // An explicit range or fitSelection needs the loaded trace state, so it fails instead of being
    // ignored.
    if (traceProcessor == null) {
      fail("The GPU timeline is not loaded yet. ${timelineLoadHint(models, fileName)}")
    }
    val wanted =
      requested
        ?: run {
          // The stage named in this request comes before the stage already selected.
          val selected =
            stage
              ?: selectedStage(models, stages)
              ?: fail("No render stage is selected, so fitSelection has nothing to fit.")
          fitRange(selected)
        }
    val trace = traceProcessor.traceTime
    // Ranges that only touch the trace edge count as outside. With trace 100 to 200, 200 to 300
    // fails.
    if (wanted.endNs <= trace.startNs || wanted.startNs >= trace.endNs) {
      fail(
        "The range ${wanted.startNs} to ${wanted.endNs} ns is outside the trace " +
          "(${trace.startNs} to ${trace.endNs} ns)."
      )
    }
    val span = wanted.boundedBy(trace)
    // Only an explicit range is checked against the stage, because fitSelection is built from the
    // stage itself.
    if (requested != null && stage != null && stageTimeline != null && !span.contains(stageTimeline)) {
      fail(
        "The range ${span.startNs} to ${span.endNs} ns does not contain render stage " +
          "${stage.numberAndName}, which is at ${stageTimeline.startNs} to ${stageTimeline.endNs} ns. " +
          "Set a range that contains the stage, or use fitSelection."
      )
    }
    // The range was clipped to the trace, so the user sees less than was asked for.
    if (span != wanted) warnings += "The range goes past the trace, so the view shows only the part in the trace."
    return traceProcessor to span
  }

  /** The range that `fitSelection` shows: the span of the stage on the GPU timeline. */
  internal fun fitRange(stage: FrameRenderStageInfo): TimeSpan {
    val span =
      timelineSpan(stage) ?: fail("The GPU timeline has no slices of render stage ${stage.numberAndName}.")
    if (span.startNs >= span.endNs) {
      fail(
        "Render stage ${stage.numberAndName} has no duration on the GPU timeline, so " +
          "fitSelection has nothing to fit."
      )
    }
    return span
  }

  /** `visible` moved so that it centers on the middle of `target`, with its width kept, inside `trace`. */
  internal fun scrollRange(visible: TimeSpan, target: TimeSpan, trace: TimeSpan): TimeSpan {
    // Target 100 to 200 gives mid 150. A visible width of 40 then starts at 130, and is shifted
    // back inside the trace when it would cross an edge.
    val mid = (target.startNs + target.durationNs / 2).coerceIn(trace.startNs, trace.endNs)
    return visible.moveTo(mid - visible.durationNs / 2).boundedByPreservingDuration(trace)
  }

  private fun timelineSpan(stage: FrameRenderStageInfo): TimeSpan? {
    val start = stage.timelineStartNs ?: return null
    // A stage with a start on the timeline is expected to have an end too. The !! throws
    // otherwise.
    return TimeSpan(start, stage.timelineEndNs!!)
  }

  /** The selected render stage, when `selectedRenderStage` names a stage of the table. */
  private fun selectedStage(models: FrameCaptureModels, stages: List<FrameRenderStageInfo>): FrameRenderStageInfo? {
    val selected = models.selectedRenderStage.value ?: return null
    // Stages are matched by type and index, the same pair SelectedRenderStage is built from.
    return stages.firstOrNull { it.type.toRenderStageType() == selected.type && it.index == selected.index }
  }

  private fun missingCounter(models: FrameCaptureModels, name: String): String {
    if (models.timeline.frameGpuCounters.value.isNotEmpty()) {
      return "No GPU counter is named '$name'. frame_query with kind FRAME_GPU_COUNTERS gives the counter names."
    }
    // first() throws when taskStates does not list the task, so it must always include
    // FRAME_GPU_COUNTERS.
    val state = FrameViewReader.taskStates(models.timeline).first { it.task == FrameTask.FRAME_GPU_COUNTERS }
    val why = state.message?.let { " $it" } ?: ""
    return "The Frame GPU Counters table is empty.$why"
  }

  private fun missingStage(models: FrameCaptureModels, number: Int): String {
    val count = models.performance.renderStagesTabModel.rows.value.size
    if (count > 0) {
      return "No render stage has the number $number. The numbers go from 1 to $count."
    }
    val state = FrameViewReader.taskStates(models.timeline).first { it.task == FrameTask.RENDER_PASS_TIMING }
    val why = state.message?.let { " $it" } ?: ""
    return "The Render Stages table is empty.$why"
  }

  /**
   * The hint to add to a message when the timeline is not loaded. When the timeline task did not
   * succeed, the hint is the message of that task.
   */
  private fun timelineLoadHint(models: FrameCaptureModels, fileName: String): String {
    val task =
      if (models.timeline.sequentialCheckboxModel.checked.value) FrameTask.TIMELINE_SEQUENTIAL
      else FrameTask.TIMELINE
    val taskState = FrameViewReader.taskStates(models.timeline).first { it.task == task }
    // After success or a warning the timeline loads once the capture is on screen. Otherwise the
    // task message says why, or the hint is empty when there is none.
    if (taskState.status == FrameTaskStatus.SUCCESS || taskState.status == FrameTaskStatus.WARNING) {
      return "It loads while the capture $fileName is on screen. If the capture is not on " +
        "screen, ask the user to open its tab. Tell the user to ask again when the GPU timeline shows."
    }
    return taskState.message ?: ""
  }

  /**
   * A stage that still has its default name is shown by number only.
   */
  private val FrameRenderStageInfo.numberAndName: String
    get() = if (name == RenderStagesTabModel.defaultName(number)) number.toString() else "$number ($name)"

  /**
   * FRAME_INSPECTOR becomes "frame_inspector", the form the messages use.
   */
  private val Enum<*>.label: String
    get() = name.lowercase()

  /**
   * Returning Nothing lets fail end an elvis chain or a when branch.
   */
  private fun fail(message: String): Nothing {
    throw FrameProfilerToolException(message)
  }
}
