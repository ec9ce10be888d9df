package com.google.sherlock.frame.performance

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
