/*
 * Sets up one Performance-tab test. It holds a temporary directory with a copy of the vkcube
 * capture and a metadata.json naming the device, plus the host application, a project, a bare
 * FileEditor, and the capture's benchmark directory. model() builds a TimelinePanelModel over
 * these on a supervised Default scope. close() cancels that scope and deletes the benchmark
 * directory's parent and the temporary directory. writeTrace writes Perfetto traces with fixed
 * timings, which the tests recompute by hand.
 */
package com.google.sherlock.frame.performance

import com.google.sherlock.frame.GfxrCaptureInfo
import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import java.io.File
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import perfetto.traceprocessor.StandInTrace

/**
 * A copy of the vkcube capture in a temporary directory (its metadata names [deviceId]), the host
 * application, and the stand-in benchmark traces the tests feed the Performance tab with.
 */
class BenchmarkFixture(deviceId: String = "not-connected") : AutoCloseable {
  val dir: File = kotlin.io.path.createTempDirectory("benchmark").toFile()
  val capture: File = File(javaClass.getResource("/cube.gfxr")!!.toURI()).copyTo(dir.resolve("cube.gfxr"))
  /**
   * SupervisorJob keeps one failing child from cancelling the model's other work in this scope.
   */
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  val project = Project(dir.path, emptyMap())
  /**
   * A minimal FileEditor with an empty panel, passed to the model as its host editor.
   */
  val editor =
    object : FileEditor {
      private val panel = JPanel()

      override fun getComponent(): JComponent = panel

      override fun getName() = "cube.gfxr"

      override fun dispose() {}
    }

  /**
   * Properties and init blocks run in declaration order. So the application exists and
   * metadata.json is written before captureInfo is created below.
   */
  init {
    startApplication()
    // deviceId is inserted into the JSON as is. With the default, the report test finds
    // not-connected as the Device ID.
    dir.resolve("metadata.json").writeText("""{"deviceId": "$deviceId", "deviceModel": "Pixel 7"}""")
  }

  val captureInfo = GfxrCaptureInfo(capture)
  /**
   * Created up front, so tests can write traces before any model runs.
   */
  val benchmarkDir: File = captureInfo.files.benchmark.apply { mkdirs() }

  fun model() = TimelinePanelModel(project, scope, captureInfo, editor)

  /** The cache file of a benchmark replay of the kind [shortName]. */
  fun benchmarkFile(shortName: String): File = benchmarkDir.resolve("benchmark_$shortName.perfetto-trace")

  override fun close() {
    scope.cancel()
    // The benchmark directory's parent is deleted separately from dir.
    captureInfo.files.benchmark.parentFile.deleteRecursively()
    dir.deleteRecursively()
  }

  companion object {
    const val FRAME_NS = 20_000_000L
    const val MS = 1_000_000L

    /** The compute dispatch of frame [frame] lasts 1 ms + frame * 0.1 ms. */
    fun dispatchNs(frame: Int) = MS + frame * MS / 10

    /** The frame SurfaceFlinger composes during. */
    const val SURFACE_FLINGER_FRAME = 5

    /**
     * [frames] frames 20 ms apart. Each has a render pass (vertex 0-2 ms, fragment 1-5 ms) and a compute
     * dispatch from 6 ms for [dispatchNs]; the GPU runs at 800 MHz; SurfaceFlinger composes during frame
     * [SURFACE_FLINGER_FRAME]. Two GPU counters: "GPU Busy" (%) samples 40 and 60 in each frame,
     * "Fragments Shaded" samples 1000 and 3000 + frame.
     */
    fun writeTrace(file: File, frames: Int = 10) {
      StandInTrace.create(file).use { trace ->
        trace.process(1, 600, "/system/bin/surfaceflinger")
        trace.thread(1, 600, "surfaceflinger", 1)
        trace.threadTrack(1, "surfaceflinger", 1)
        trace.gpuTrack(10, "GPU Queue 0")
        trace.gpuCounterTrack(1, "gpufreq")
        // A single frequency sample at time 0 sets 800 MHz for the whole trace.
        trace.counter(0, 1, 800_000_000.0)
        trace.gpuCounterTrack(2, "GPU Busy")
        trace.gpuCounterTrack(3, "Fragments Shaded")
        trace.gpuCounterSpec(2, "GPU Busy", "Percentage of time the GPU is busy", numeratorUnits = listOf("PERCENT"))
        trace.gpuCounterSpec(3, "Fragments Shaded", "Number of fragments shaded", groups = listOf("FRAGMENTS"))
        for (frame in 0 until frames) {
          // Frame f starts at f × 20 ms. Vertex covers 0-2 ms and fragment 1-5 ms, a 5 ms union;
          // the dispatch starts at 6 ms, after a 1 ms gap. For frame 4 the dispatch lasts 1.4 ms
          // and ends at 7.4 ms.
          val t = frame * FRAME_NS
          trace.gpuSlice(t, 2 * MS, 10, "vertex", frame.toLong(), frame.toLong(), 1, "Main pass")
          trace.gpuSlice(t + MS, 4 * MS, 10, "fragment", frame.toLong(), frame.toLong(), 1, "Main pass")
          // The dispatch passes null for the last two arguments, where the render pass slices pass
          // 1 and "Main pass".
          trace.gpuSlice(t + 6 * MS, dispatchNs(frame), 10, "dispatch", frame.toLong(), frame.toLong(), null, null)
          trace.counter(t + MS, 2, 40.0)
          // Per frame, counter 2 holds 40 and 60, averaging 50; counter 3 holds 1000 and 3000 +
          // frame, summing to 4000 + frame.
          trace.counter(t + 3 * MS, 2, 60.0)
          trace.counter(t + MS, 3, 1000.0)
          trace.counter(t + 3 * MS, 3, 3000.0 + frame)
          // The onMessageRefresh slice sits on track 1, the surfaceflinger thread, from 3 to 4 ms
          // into frame 5.
          if (frame == SURFACE_FLINGER_FRAME) trace.slice(t + 3 * MS, MS, 1, "onMessageRefresh")
        }
      }
    }

    /**
     * Synchronized, so two fixtures created in parallel cannot both find no application and each
     * install one.
     */
    @Synchronized
    private fun startApplication() {
      if (runCatching { ApplicationManager.getApplication() }.isFailure) {
        ApplicationManager.setApplication(Application(PluginXml.load().services("applicationService")))
      }
    }
  }
}
