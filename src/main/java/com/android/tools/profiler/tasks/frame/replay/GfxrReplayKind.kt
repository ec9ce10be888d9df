package com.android.tools.profiler.tasks.frame.replay

import java.io.File

/**
 * A kind of replay: [name] for people, [debugLabel] for files and logs, the replay app's [options],
 * the [tasks] around the replay, and [retrieveResults], which fetches the result from the device
 * into the given output directory once the replay is over and returns it.
 */
open class GfxrReplayKind(
  val name: String,
  val debugLabel: String,
  val options: GfxrReplayOptions.ReplayAppOptions,
  val tasks: List<ReplayTask>,
  val retrieveResults: suspend (localOutputDir: File, device: ReplayDevice, replayOptions: GfxrReplayOptions) -> File,
)
