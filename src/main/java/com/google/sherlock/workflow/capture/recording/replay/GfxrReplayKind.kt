/*
 * Defines the kinds of replay a capture can go through: each kind has its names, the device setup
 * tasks, the replay app options and a hook that fetches the result. FrameScreenshot and RenderDoc
 * keep the default hook, which throws ReplayException, so their results are collected elsewhere.
 * Replay kinds of the profiler library are wrapped per capture by of(). The wrapper turns the
 * library's tasks into ReplayTask adapters, passes the library's command line as extra replay app
 * parameters, and retrieves results into the capture's cache directory. simpleReplays lists the
 * fixed kinds that need no capture path: the two objects followed by every benchmark kind.
 */
package com.google.sherlock.workflow.capture.recording.replay

import com.android.tools.profiler.tasks.frame.replay.FrameReplayFiles
import com.android.tools.profiler.tasks.frame.replay.ReplayDevice
import com.google.sherlock.deviceconnection.connection
import com.google.sherlock.register.Device
import com.google.sherlock.workflow.capture.recording.replay.benchmarking.BenchmarkReplayKind
import java.io.File
import java.nio.file.Path

/**
 * A kind of replay of a capture: [displayName] for people, [shortName] for files and logs, the
 * [tasks] that prepare the device, the replay app's options, and the hook that fetches the result
 * when it is neither a screenshot nor a RenderDoc capture.
 */
abstract class GfxrReplayKind(
  val displayName: String,
  val shortName: String,
  val tasks: List<ReplayTask> = emptyList(),
  val replayAppOptions: GfxrReplayOptions.ReplayAppOptions = GfxrReplayOptions.ReplayAppOptions(),
  val retrieveTraceHook: suspend (File, Device) -> File = { _, device -> throw ReplayException("No result to retrieve", device) },
) {
  /** Replays the frame once and takes its screenshot (png). */
  object FrameScreenshot : GfxrReplayKind("Frame screenshot", "screenshot")

  /** Replays the frame under the RenderDoc layer, which writes a RenderDoc capture (.rdc). */
  object RenderDoc : GfxrReplayKind("RenderDoc capture", "renderdoc", tasks = listOf(ReplayTask.RenderDocLayer()))

  /**
   * A replay kind of the profiler library: its tasks run on a [ReplayDevice], its command line is
   * passed to the replay app, and its results are kept in the capture's cache directory
   * ([FrameReplayFiles]), not next to the capture.
   */
  private class ProfilerReplayKind(kind: com.android.tools.profiler.tasks.frame.replay.GfxrReplayKind, hostCapture: Path) :
    GfxrReplayKind(
      kind.name,
      kind.debugLabel,
      tasks = kind.tasks.map { ProfilerReplayTask(it) },
      replayAppOptions = GfxrReplayOptions.ReplayAppOptions(extraParameters = kind.options.commandLine),
      retrieveTraceHook = { _, device ->
        val outputDir = FrameReplayFiles.cacheDir(hostCapture.toFile()).resolve("replay").apply { mkdirs() }
        kind.retrieveResults(
          outputDir,
          ReplayDevice(device.connection()),
          com.android.tools.profiler.tasks.frame.replay.GfxrReplayOptions(hostCapture, kind.options, kind.tasks),
        )
      },
    )

  // Adapts one library task to this program's ReplayTask. Each call wraps the device's connection
  // in a fresh ReplayDevice instead of keeping one.
  private class ProfilerReplayTask(private val task: com.android.tools.profiler.tasks.frame.replay.ReplayTask) : ReplayTask {
    // Read once, when the adapter is built.
    override val name = task.name

    // Delegates to the library task, which runs its setup through the ReplayDevice built for this
    // call.
    override suspend fun setupDevice(device: Device) = task.setupDevice(ReplayDevice(device.connection()))

    // Delegates in the same way once the replayed application is over.
    override suspend fun onApplicationOver(device: Device) = task.onApplicationOver(ReplayDevice(device.connection()))

    // Prints the task by its library name.
    override fun toString() = name
  }

  // Any kind printed as text reads as its displayName, e.g. "RenderDoc capture".
  override fun toString() = displayName

  // Profiler-library kinds are never listed here; they exist only per capture, through of().
  companion object {
    /** The kinds a capture can be replayed with on its own, as the replay dialog offers them. */
    val simpleReplays: List<GfxrReplayKind> by lazy { listOf(FrameScreenshot, RenderDoc) + BenchmarkReplayKind.entries }

    /** The name of the RenderDoc capture a replay leaves, e.g. `renderdoc.rdc`. */
    fun renderDocResultFileName(name: String) = "$name.rdc"

    /** [kind] of the profiler library as a replay kind of this program, for a replay of [hostCapture]. */
    fun of(kind: com.android.tools.profiler.tasks.frame.replay.GfxrReplayKind, hostCapture: Path): GfxrReplayKind =
      ProfilerReplayKind(kind, hostCapture)
  }
}
