package com.android.tools.profiler.tasks.frame

import com.android.tools.profiler.core.CaptureOptions
import com.android.tools.profiler.core.LaunchTarget

/** A GFXR frame capture of the app of [launchTarget]; the capture is named after [outputPath]. */
data class FrameProfilerCaptureOptions(
  val outputPath: String,
  override val launchTarget: LaunchTarget,
  override val startTrigger: CaptureOptions.StartTrigger,
  override val endTrigger: CaptureOptions.EndTrigger,
) : CaptureOptions
