/*
 * Drives one Perfetto system-trace recording on a device through the RecordingHelper steps.
 * setUpDevice prepares the device: it starts the GPU producer if needed, pushes the config,
 * removes any stale trace and sets up the Vulkan layers. startActivity and awaitLaunch restart the
 * launch target. startTrace runs perfetto in the background and keeps its Deferred, which
 * awaitTrace and captureTrace wait on, while stop kills perfetto. retrieveTrace pulls the result.
 * Each device change is paired with an undo registered in cleanupTasks, and cleanup runs them all.
 */
package com.android.tools.profiler.tasks.system

import com.android.tools.profiler.core.CleanupTasks
import com.android.tools.profiler.core.FailureReason
import com.android.tools.profiler.core.RecordingException
import com.android.tools.profiler.core.RecordingHelper
import com.android.tools.profiler.deviceconnection.DeviceConnection
import com.android.tools.profiler.tasks.system.gpu.GpuDataProducer
import com.android.tools.profiler.utils.FileUtils
import com.google.protobuf.TextFormat
import java.io.File
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Records a Perfetto system trace on the device of [connection]: the text config goes to the device,
 * `perfetto` records into a file there (until the config's duration passed or [stop] ends it), and
 * the file is pulled into the output directory as `<outputFile>.perfetto-trace`.
 */
class PerfettoRecordingHelper(
  private val connection: DeviceConnection,
  private val options: SystemProfilerCaptureOptions,
  private val scope: CoroutineScope,
  private val gpuDataProducer: GpuDataProducer,
) : RecordingHelper {
  /**
   * Undo actions, added as each device change is made; cleanup runs them.
   */
  private val cleanupTasks = CleanupTasks()
  /**
   * Set by startTrace; until then awaitTrace fails with IllegalStateException.
   */
  private var trace: Deferred<Unit>? = null

  override suspend fun setUpDevice() {
    connection.wake()
    connection.unlock()

    // Any source name starting with "gpu.", such as gpu.renderstages or gpu.counters, enables the
    // producer; a trace without such sources leaves it alone.
    val traceConfig = options.perfettoOptions.traceConfig
    // The GPU producer offers its data sources only while it is enabled.
    if (traceConfig.dataSourcesList.any { it.config.name.startsWith("gpu.") }) {
      gpuDataProducer.start(connection)
      cleanupTasks.add { gpuDataProducer.stop(connection) }
    }

    val configFile =
      FileUtils.createTempFileAndWrite(TextFormat.printer().printToString(traceConfig))
        ?: throw Exception("Cannot create a temporary file for the Perfetto configuration")
    // The local temp file is deleted even when the push fails; only the device copy remains, and
    // cleanup removes it.
    try {
      connection.pushFile(configFile.toPath(), CONFIG_PATH)
    } finally {
      configFile.delete()
    }
    cleanupTasks.add { connection.deleteFile(CONFIG_PATH) }
    // Removes a trace left by an earlier run, so retrieveTrace cannot pull a stale file.
    connection.deleteFile(TRACE_PATH)
    cleanupTasks.add { connection.deleteFile(TRACE_PATH) }

    setUpVulkanLayers()
  }

  /** Loads the helper app's Vulkan layers into the launched app. */
  private suspend fun setUpVulkanLayers() {
    val layerOptions = options.perfettoOptions.layerOptions
    val packageName = options.launchTarget?.packageName ?: return
    if (!layerOptions.anyEnabled) return
    // Layer order follows this list; for example, CPU timing plus screenshot joins to
    // VK_LAYER_SHERLOCK_cpu_timing:VK_LAYER_SHERLOCK_screenshot.
    val layers =
      listOfNotNull(
        CPU_TIMING_LAYER.takeIf { layerOptions.vulkanCpuTimingEnabled },
        DEBUG_MARKER_LAYER.takeIf { layerOptions.vulkanDebugNamesEnabled },
        SCREENSHOT_LAYER.takeIf { layerOptions.vulkanScreenshotOptions != null },
        DEVICE_MEMORY_REPORT_LAYER.takeIf { layerOptions.vulkanDeviceMemoryReportEnabled },
      )
    // These global settings have Android load the listed layers from the helper package into the
    // target package only.
    connection.setGlobalSetting(ENABLE_GPU_DEBUG_LAYERS, "1")
    connection.setGlobalSetting(GPU_DEBUG_APP, packageName)
    connection.setGlobalSetting(GPU_DEBUG_LAYER_APP, layerOptions.sherlockPackageName)
    connection.setGlobalSetting(GPU_DEBUG_LAYERS, layers.joinToString(":"))
    // The undo turns layers off and deletes the three named settings rather than restoring any
    // earlier values.
    cleanupTasks.add {
      connection.setGlobalSetting(ENABLE_GPU_DEBUG_LAYERS, "0")
      listOf(GPU_DEBUG_APP, GPU_DEBUG_LAYER_APP, GPU_DEBUG_LAYERS).forEach { connection.deleteGlobalSetting(it) }
    }
    layerOptions.vulkanScreenshotOptions?.let {
      connection.setProperty(SCREENSHOT_SAMPLING_RATE_PROPERTY, it.samplingRate.toString())
      cleanupTasks.add { connection.clearProperty(SCREENSHOT_SAMPLING_RATE_PROPERTY) }
    }
  }

  /** Restarts the app of the launch target; without one the trace attaches to what runs. */
  override suspend fun startActivity() {
    val target = options.launchTarget ?: return
    // The force-stop makes the activity start in a new process, which reads the debug-layer
    // settings made in setUpDevice.
    connection.stopPackage(target.packageName)
    connection.startActivity(target.packageName, target.activity, target.additionalArgs)
  }

  override suspend fun awaitLaunch() {
    val target = options.launchTarget ?: return
    // Polls every 100 ms for up to 10 s; the block returns Unit once the package runs, so null
    // means a timeout.
    withTimeoutOrNull(LAUNCH_TIMEOUT) {
      while (!connection.isPackageRunning(target.packageName)) delay(POLL_INTERVAL)
    } ?: throw RecordingException(FailureReason.PACKAGE_NOT_RUNNING, "${target.packageName} is not running")
  }

  /** Starts `perfetto` and returns once it runs. */
  override suspend fun startTrace() {
    val recording = scope.async { connection.recordPerfettoTrace(CONFIG_PATH, TRACE_PATH) }
    trace = recording
    // At cleanup, perfetto is killed only if the recording is still running, and a failed kill is
    // ignored.
    cleanupTasks.add { if (recording.isActive) runCatching { connection.killProcess(PERFETTO) } }
    withTimeoutOrNull(START_TIMEOUT) {
      // Waits up to 5 s for a perfetto process; await on an already finished recording rethrows
      // its failure at once, and on timeout this returns without error.
      while (!connection.isPackageRunning(PERFETTO)) {
        // A perfetto that failed to start ends the recording at once.
        if (recording.isCompleted) recording.await()
        delay(POLL_INTERVAL)
      }
    }
  }

  override suspend fun awaitTrace() {
    // Needs startTrace first, and returns when the recording ends, either by its duration or by
    // stop.
    checkNotNull(trace) { "The trace was not started" }.await()
  }

  override suspend fun captureTrace() {
    // Suits traces that end by themselves, such as a fixed duration.
    startTrace()
    awaitTrace()
  }

  /** Perfetto writes the trace and exits when it is told to end. */
  override suspend fun stop() {
    connection.killProcess(PERFETTO)
  }

  override suspend fun retrieveTrace(localOutputDir: File): File {
    // For example, outputFile "run1" gives run1.perfetto-trace in localOutputDir.
    val traceFile = localOutputDir.resolve("${options.outputFile}.perfetto-trace")
    try {
      connection.pullFile(TRACE_PATH, traceFile.toPath())
    } catch (e: Exception) {
      throw RecordingException(FailureReason.NO_RESULT_FOUND, "No trace was recorded on ${connection.serial}", e)
    }
    // A zero-length file counts as no result, just as a failed pull does.
    if (traceFile.length() == 0L) throw RecordingException(FailureReason.NO_RESULT_FOUND, "The recorded trace is empty")
    return traceFile
  }

  override suspend fun cleanup() {
    cleanupTasks.run()
  }

  private companion object {
    const val PERFETTO = "perfetto"
    /**
     * Fixed device paths: setUpDevice clears the trace path before recording, and cleanup deletes
     * both.
     */
    const val CONFIG_PATH = "/data/misc/perfetto-configs/sherlock_system_trace.pbtxt"
    const val TRACE_PATH = "/data/misc/perfetto-traces/sherlock_system_trace.perfetto-trace"
    const val ENABLE_GPU_DEBUG_LAYERS = "enable_gpu_debug_layers"
    const val GPU_DEBUG_APP = "gpu_debug_app"
    const val GPU_DEBUG_LAYER_APP = "gpu_debug_layer_app"
    const val GPU_DEBUG_LAYERS = "gpu_debug_layers"
    const val CPU_TIMING_LAYER = "VK_LAYER_SHERLOCK_cpu_timing"
    const val DEBUG_MARKER_LAYER = "VK_LAYER_GOOGLE_DebugMarker"
    const val SCREENSHOT_LAYER = "VK_LAYER_SHERLOCK_screenshot"
    const val DEVICE_MEMORY_REPORT_LAYER = "VK_LAYER_SHERLOCK_device_memory_report"
    const val SCREENSHOT_SAMPLING_RATE_PROPERTY = "debug.sherlock.screenshot.sampling_rate"
    val LAUNCH_TIMEOUT = 10.seconds
    val START_TIMEOUT = 5.seconds
    val POLL_INTERVAL = 100.milliseconds
  }
}
