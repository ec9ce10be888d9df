/*
 * Names each kind of frame replay task with the label shown for it; the entries keep their
 * declaration order, which values() and ordinal follow.
 */
package com.android.tools.profiler.tasks.frame.replay

/** The tasks that replay a frame capture to measure it or to export it. */
enum class TaskKind(val displayName: String) {
  TIMELINE("GPU timeline"),
  TIMELINE_SEQUENTIAL("Sequential GPU timeline"),
  FRAME_TIMING("Frame timing"),
  FRAME_GPU_COUNTERS("Frame GPU counters"),
  RENDER_PASS_TIMING("Render pass timing"),
  RENDER_PASS_GPU_COUNTERS("Render pass GPU counters"),
  SCREENSHOT("Frame screenshot"),
  EXPORT_RENDER_DOC("RenderDoc export"),
}
