package com.android.tools.profiler.tasks.frame.replay

import java.nio.file.Path

/** One replay of [hostCapture]: the replay app's options and the tasks around the replay. */
data class GfxrReplayOptions(
  val hostCapture: Path,
  val replayAppOptions: ReplayAppOptions,
  val tasks: List<ReplayTask> = emptyList(),
) {
  /** [commandLine] is added to the replay app's arguments as it is. */
  data class ReplayAppOptions(val commandLine: String = "")
}
