/*
 * Drives one GFXR frame capture through the RecordingHelper steps. setUpDevice points the GPU
 * debug layer settings at the target app and the GFXR package, then sets the layer's system
 * properties with the trigger off. startActivity relaunches the app, startTrace turns the trigger
 * property on, and awaitTrace polls the capture file's size until it stops growing. Every change
 * made to the device registers an undo in cleanupTasks, which cleanup runs newest first, so
 * cleanup must still be called after a failure.
 */
package com.android.tools.profiler.tasks.frame

import com.android.tools.profiler.core.CaptureOptions
import com.android.tools.profiler.core.CleanupTasks
import com.android.tools.profiler.core.FailureReason
import com.android.tools.profiler.core.RecordingException
import com.android.tools.profiler.core.RecordingHelper
import com.android.tools.profiler.deviceconnection.DeviceConnection
import java.io.File
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json

/**
 * Records a GFXR capture of the app of [options] with GFXReconstruct's capture layer, which the GFXR
 * APK holds: the layer is loaded into the app through the GPU debug layer settings, and the capture
 * starts when [startTrace] sets the layer's Android trigger. It captures the frames of an
 * [CaptureOptions.EndTrigger.AfterFrames] (one otherwise) into a file in the app's external files
 * directory, which [retrieveTrace] pulls into a bundle directory `<outputPath>/` holding
 * `<outputPath>.gfxr` and the recording's [metadata] as `metadata.json`.
 */
class ManualGfxrRecordingHelper(
  private val connection: DeviceConnection,
  private val options: FrameProfilerCaptureOptions,
  private val metadata: GfxrRecordingMetadata,
  private val scope: CoroutineScope,
) : RecordingHelper {
  /**
   * Shared by setup, launch and cleanup; an undo action is added as each change is made.
   */
  private val cleanupTasks = CleanupTasks()
  private val packageName = options.launchTarget.packageName
  /**
   * A fixed path, so setUpDevice deletes any file left by an earlier run before capturing.
   */
  private val captureFile = "/sdcard/Android/data/$packageName/files/sherlock_capture.gfxr"
  /**
   * Only AfterFrames sets the count: AfterFrames(5) gives 5, and Manual or AfterDuration capture
   * one frame.
   */
  private val frameCount = (options.endTrigger as? CaptureOptions.EndTrigger.AfterFrames)?.frameCount ?: 1

  override suspend fun setUpDevice() {
    connection.wake()
    connection.unlock()
    // Removing an old capture keeps awaitTrace from taking a stale file's steady size for a
    // finished capture.
    connection.deleteFile(captureFile)

    // Together these four settings load CAPTURE_LAYER from the GFXR package into the target app
    // only.
    connection.setGlobalSetting(ENABLE_GPU_DEBUG_LAYERS, "1")
    connection.setGlobalSetting(GPU_DEBUG_APP, packageName)
    connection.setGlobalSetting(GPU_DEBUG_LAYER_APP, GfxrApk.PACKAGE_NAME)
    connection.setGlobalSetting(GPU_DEBUG_LAYERS, CAPTURE_LAYER)
    // The undo turns debug layers off and deletes the other three settings.
    cleanupTasks.add {
      connection.setGlobalSetting(ENABLE_GPU_DEBUG_LAYERS, "0")
      listOf(GPU_DEBUG_APP, GPU_DEBUG_LAYER_APP, GPU_DEBUG_LAYERS).forEach { connection.deleteGlobalSetting(it) }
    }

    // The trigger starts false, so the layer loads but captures nothing until startTrace sets it.
    val properties =
      mapOf(
        CAPTURE_FILE_PROPERTY to captureFile,
        CAPTURE_FILE_TIMESTAMP_PROPERTY to "false",
        CAPTURE_TRIGGER_FRAMES_PROPERTY to frameCount.toString(),
        CAPTURE_TRIGGER_PROPERTY to "false",
      )
    for ((name, value) in properties) connection.setProperty(name, value)
    // Cleanup runs newest first, so the capture file is deleted before the properties are cleared,
    // and the stopPackage added later by startActivity runs before both.
    cleanupTasks.add { properties.keys.forEach { connection.clearProperty(it) } }
    // The device copy is deleted on cleanup, so retrieveTrace has to run before cleanup.
    cleanupTasks.add { connection.deleteFile(captureFile) }
  }

  override suspend fun startActivity() {
    val target = options.launchTarget
    // Stopping first means am start creates a new process instead of resuming one that began
    // before setup.
    connection.stopPackage(packageName)
    connection.startActivity(packageName, target.activity, target.additionalArgs)
    // Registered only after the start succeeded.
    cleanupTasks.add { connection.stopPackage(packageName) }
  }

  override suspend fun awaitLaunch() {
    // Polls every 100 ms for up to 10 s; a timeout returns null, which becomes
    // PACKAGE_NOT_RUNNING.
    withTimeoutOrNull(LAUNCH_TIMEOUT) {
      while (!connection.isPackageRunning(packageName)) delay(POLL_INTERVAL)
    } ?: throw RecordingException(FailureReason.PACKAGE_NOT_RUNNING, "$packageName is not running")
  }

  /** Tells the capture layer in the running app to capture the next frames. */
  override suspend fun startTrace() {
    // Checked again because the app may have exited since launch.
    if (!connection.isPackageRunning(packageName)) {
      throw RecordingException(FailureReason.PACKAGE_NOT_RUNNING, "$packageName is not running")
    }
    connection.setProperty(CAPTURE_TRIGGER_PROPERTY, "true")
  }

  /** Waits until the capture file is written completely: it exists and its size no longer changes. */
  override suspend fun awaitTrace() {
    // -1 never equals a real size, so at least two reads are needed.
    var lastSize = -1L
    // Gives up after 30 s and raises GFXR_START_NOT_DETECTED.
    withTimeoutOrNull(CAPTURE_TIMEOUT) {
      while (true) {
        val size = fileSize()
        // Two equal non-zero sizes 500 ms apart count as finished: the reads 4096, 8192 and 8192
        // stop on the third one.
        if (size != null && size > 0 && size == lastSize) break
        // A missing file resets the size to -1, so the file must then appear and keep one size for
        // two reads.
        lastSize = size ?: -1L
        delay(STABLE_INTERVAL)
      }
    } ?: throw RecordingException(FailureReason.GFXR_START_NOT_DETECTED, "No GFXR capture of $packageName was written")
  }

  override suspend fun captureTrace() {
    // Serves runners that want one suspending call instead of a separate start and wait.
    startTrace()
    awaitTrace()
  }

  /** Ends the capture early: the layer finishes the file with the frames it has. */
  override suspend fun stop() {
    connection.setProperty(CAPTURE_TRIGGER_PROPERTY, "false")
  }

  override suspend fun retrieveTrace(localOutputDir: File): File {
    // The bundle directory and the capture file share outputPath: "run1" gives
    // <dir>/run1/run1.gfxr and <dir>/run1/metadata.json.
    val bundle = localOutputDir.resolve(options.outputPath).apply { mkdirs() }
    val capture = bundle.resolve("${options.outputPath}.gfxr")
    connection.pullFile(captureFile, capture.toPath())
    // Written after the pull, so a failed pull leaves no metadata.json.
    bundle.resolve("metadata.json").writeText(json.encodeToString(GfxrRecordingMetadata.serializer(), metadata))
    return capture
  }

  override suspend fun cleanup() {
    cleanupTasks.run()
  }

  private suspend fun fileSize(): Long? =
    try {
      // stat -c %s prints the size in bytes; output that is not a number gives null.
      connection.shell("stat -c %s $captureFile").trim().toLongOrNull()
    } catch (e: Exception) {
      // stat fails while the file does not exist.
      null
    }

  private companion object {
    const val ENABLE_GPU_DEBUG_LAYERS = "enable_gpu_debug_layers"
    const val GPU_DEBUG_APP = "gpu_debug_app"
    const val GPU_DEBUG_LAYER_APP = "gpu_debug_layer_app"
    const val GPU_DEBUG_LAYERS = "gpu_debug_layers"
    const val CAPTURE_LAYER = "VK_LAYER_LUNARG_gfxreconstruct"
    const val CAPTURE_FILE_PROPERTY = "debug.gfxrecon.capture_file"
    const val CAPTURE_FILE_TIMESTAMP_PROPERTY = "debug.gfxrecon.capture_file_timestamp"
    const val CAPTURE_TRIGGER_FRAMES_PROPERTY = "debug.gfxrecon.capture_trigger_frames"
    const val CAPTURE_TRIGGER_PROPERTY = "debug.gfxrecon.capture_android_trigger"
    /**
     * Timeouts and poll intervals for awaitLaunch and awaitTrace.
     */
    val LAUNCH_TIMEOUT = 10.seconds
    val CAPTURE_TIMEOUT = 30.seconds
    val POLL_INTERVAL = 100.milliseconds
    val STABLE_INTERVAL = 500.milliseconds
    /**
     * Pretty-printed for readability; with kotlinx.serialization's default settings, fields that
     * equal their defaults are left out of the JSON.
     */
    val json = Json { prettyPrint = true }
  }
}
