/*
 * Runs one replay of a GFXR capture on an Android device and returns its result. setUpDevice
 * pushes the capture and optional warm-up shader, resets GPU debug-layer settings and, when
 * benchmarking, pushes a Perfetto config. startActivity then builds the replay app's command line,
 * restarts the app and watches logcat in the background for its exit line. The CompletableDeferred
 * isRecordingDone links that background work to retrieveTrace, which waits on it before pulling a
 * screenshot, a RenderDoc capture or benchmark output. Each device change registers an undo action
 * that cleanup runs, and setUpDevice must run first because it sets the lateinit fields.
 */
package com.google.sherlock.workflow.capture.recording.replay

import com.android.tools.profiler.core.CleanupTasks
import com.android.tools.profiler.core.LaunchTarget
import com.android.tools.profiler.core.RecordingHelper
import com.android.tools.profiler.deviceconnection.DeviceConnectionUtils
import com.android.tools.profiler.tasks.system.gpu.GpuDataProducer
import com.android.tools.profiler.utils.FileUtils
import com.android.tools.profiler.utils.LogcatListener
import com.google.protobuf.TextFormat
import com.google.sherlock.common.createChildScope
import com.google.sherlock.deviceconnection.connection
import com.google.sherlock.register.Device
import com.google.sherlock.utils.GFXR_APK_INFO
import com.google.sherlock.utils.GFXR_WARMUP_SPV_PATH
import com.google.sherlock.utils.SHERLOCK_APK_INFO
import com.google.sherlock.workflow.capture.recording.isRunning
import com.google.sherlock.workflow.capture.recording.replay.benchmarking.BenchmarkTask
import com.intellij.openapi.diagnostic.Logger
import java.io.File
import java.nio.file.Path
import java.util.concurrent.CancellationException
import kotlin.io.path.nameWithoutExtension
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import perfetto.protos.DataSourceConfigOuterClass
import perfetto.protos.ProcessStatsConfigOuterClass
import perfetto.protos.TraceConfigOuterClass.TraceConfig

/**
 * Helper class that manages an application performing GFXR capture replays.
 *
 * Manages the lifecycle of the GFXR replay for a capture.
 */
class GfxrReplayHelper(
  private val device: Device,
  private val options: GfxrReplayOptions,
  scope: CoroutineScope,
  private val gpuDataProducer: GpuDataProducer,
  private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
) : RecordingHelper {
  private val logger = Logger.getInstance(GfxrReplayHelper::class.java)
  /**
   * Holds undo actions registered during setup and retrieval, such as file deletions, setting
   * removals and stopping the GPU data producer; cleanup runs them.
   */
  private val cleanupTasks = CleanupTasks()
  /**
   * Owns the logcat listener, the replay watcher and the delayed activity launch that
   * startActivity starts.
   */
  private val captureScope = scope.createChildScope()
  /**
   * The watcher in startActivity completes this, exceptionally if waiting for the replay fails.
   * retrieveTrace awaits it, so such a failure is thrown from there, and the Boolean value itself
   * is never read.
   */
  private val isRecordingDone = CompletableDeferred<Boolean>()
  private lateinit var capturePaths: CapturePaths
  /**
   * Assigned only when frameScreenshot is set, and every read sits behind the same check, so the
   * lateinit access does not fail.
   */
  private lateinit var screenshotPaths: ScreenshotPaths

  /**
   * Every package path built here is resolved for this user, so it is set before any file is
   * pushed.
   */
  private lateinit var currentUserId: String

  private lateinit var logcatListener: LogcatListener

  /**
   * The debug-layer reset comes first, so the GPU_DEBUG_LAYERS check near the end only sees values
   * written by the steps in between, such as each task's setupDevice. currentUserId is read before
   * pushCapture because that push needs it.
   */
  override suspend fun setUpDevice() {
    // Wake and unlock the device before the replay.
    device.connection.wake()
    device.connection.unlock()
    clearGpuDebugLayersSettings()

    currentUserId = device.connection.getCurrentUser()

    // Setup Gfxr Replay App
    capturePaths = CapturePaths(
      // The capture is placed in the cache directory of the replay app.
      applicationFile = "cache/${options.hostCapture.fileName}",
      hostFile = options.hostCapture,
    )
    pushCapture(capturePaths)

    if (options.replayAppOptions.frameWarmUp) {
      // startActivityArgs passes this file's path under the same frameWarmUp condition, so the two
      // must stay in step.
      pushWarmupSpv()
    }

    setupDeviceForPerfetto()
    setupForScreenshot()

    for (task in options.tasks) {
      task.setupDevice(device)
    }

    // Keep GPU debug layers enabled when some are configured on the device.
    val gpuDebugLayers = device.connection.getGlobalSetting(GPU_DEBUG_LAYERS).orEmpty()
    if (!gpuDebugLayers.isEmpty()) {
      device.connection.setGlobalSetting(ENABLE_GPU_DEBUG_LAYERS, "1")
    }
    // The replay package becomes the GPU debug app when layers are present or when benchmarking,
    // and its removal is registered only in that case.
    if (!gpuDebugLayers.isEmpty() || options.includesBenchmark()) {
      device.connection.setGlobalSetting(GPU_DEBUG_APP, APK.packageName)
      cleanupTasks.add { device.connection.deleteGlobalSetting(GPU_DEBUG_APP) }
    }
  }

  private fun setupForScreenshot() {
    if (!options.frameScreenshot) {
      // nothing to do if not taking a screenshot
      return
    }
    // Screenshots go to the replay app's cache directory; ScreenshotPaths derives the exact file
    // name that is pulled later.
    screenshotPaths = ScreenshotPaths(
      applicationDir = "cache",
    )
  }

  private suspend fun setupDeviceForPerfetto() {
    if (!options.includesBenchmark()) {
      return // setup only for benchmarking so return otherwise
    }

    // Remove any remaining Perfetto trace file from a previous run.
    device.connection.deleteFile(
      "/data/misc/perfetto-traces/sherlock.perfetto",
      true,
    )

    clearGpuDebugLayersSettings()

    // Registers the replay package as a producer with an 8192 KB shared-memory buffer and 32 KB
    // pages, clears incremental state every 1000 ms, and adds process stats that scan all
    // processes when the trace starts.
    val perfettoConfigBuilder =
      TraceConfig.newBuilder()
        .apply {
          addProducers(
            TraceConfig.ProducerConfig.newBuilder()
              .setProducerName(APK.packageName)
              .setShmSizeKb(8192)
              .setPageSizeKb(32)
          )
          setIncrementalStateConfig(
            TraceConfig.IncrementalStateConfig.newBuilder().setClearPeriodMs(1000)
          )
          addDataSources(
            TraceConfig.DataSource.newBuilder()
              .setConfig(
                DataSourceConfigOuterClass.DataSourceConfig.newBuilder()
                  .setName("linux.process_stats")
                  .setProcessStatsConfig(
                    ProcessStatsConfigOuterClass.ProcessStatsConfig.newBuilder()
                      .setScanAllProcessesOnStart(true)
                  )
              )
          )
        }
    // Let the benchmark tasks customize the Perfetto config.
    for (task in options.tasks.filterIsInstance<BenchmarkTask>()) {
      // Tasks change the builder in place, so this loop must stay before the build() call below.
      task.onConfigPerfetto(device, perfettoConfigBuilder)
    }

    // Enable the GPU profiler Perfetto property; it is cleared on cleanup.
    device.connection.setProperty(PERFETTO_GPU_PROPERTY, "1")
    cleanupTasks.add { device.connection.clearProperty(PERFETTO_GPU_PROPERTY) }

    // Start the GPU data producer and stop it on cleanup.
    gpuDataProducer.start(device.connection)
    cleanupTasks.add { gpuDataProducer.stop(device.connection) }

    val perfettoConfig = perfettoConfigBuilder.build()
    val perfettoConfigTxt = TextFormat.printer().printToString(perfettoConfig)
    // The config is written to a temp file in protobuf text format. A null result from
    // createTempFileAndWrite aborts setup with an exception before anything is pushed.
    val configFile =
      FileUtils.createTempFileAndWrite(perfettoConfigTxt)
        ?: throw Exception("Cannot create a temporary file for Perfetto configuration")
    device.connection.pushFile(configFile.toPath(), CONFIG_FILE_PATH_ON_DEVICE)
  }

  /**
   * Turns debug layers off and removes the layer list, layer app and debug app settings, so layer
   * settings already on the device do not carry into this replay.
   */
  private suspend fun clearGpuDebugLayersSettings() {
    // Reset the device-wide GPU debug layer settings.
    device.connection.setGlobalSetting(ENABLE_GPU_DEBUG_LAYERS, "0")
    device.connection.deleteGlobalSetting(GPU_DEBUG_LAYERS)
    device.connection.deleteGlobalSetting(GPU_DEBUG_LAYER_APP)
    device.connection.deleteGlobalSetting(GPU_DEBUG_APP)
  }

  /**
   * Builds the replay app's argument string as space-joined tokens, adding each option only when
   * its setting is on or positive. For example, frameRepeats = 3 with offscreen on and nothing
   * else set gives "--replay-event-plugin-path libgfxrecon_android_benchmark_plugin.so
   * --pipeline-creation-jobs 4 --loop-frame 1 --loop-count 3 --quit-after-frame 3
   * --wait-before-present --swapchain offscreen" followed by the capture path.
   */
  private suspend fun startActivityArgs(deviceModel: String): String {
    val args = mutableListOf<String>()
    if (options.replayAppOptions.frameWarmUp) {
      args.add("--frame-warm-up-spirv")
      args.add(
        DeviceConnectionUtils.getAbsolutePackagePath(
          APK.packageName,
          currentUserId,
          WARMUP_RELATIVE_PATH,
        )
      )
      args.add("--frame-warm-up-load")
      // The load comes from an exact match of the model string, and any model not listed in
      // getWarmUpLoad gets 250.
      args.add(getWarmUpLoad(deviceModel).toString())
    }

    // A RenderDoc task swaps in the RenderDoc replay plugin and also needs the layer library path.
    // Without one, the benchmark plugin is used.
    val hasRenderDoc = options.tasks.any { it is ReplayTask.RenderDocLayer }

    val pluginName =
      if (hasRenderDoc) {
        "libgfxrecon_renderdoc_replay_plugin.so"
      } else {
        "libgfxrecon_android_benchmark_plugin.so"
      }
    args.add("--replay-event-plugin-path")
    args.add(pluginName)

    if (hasRenderDoc) {
      val sherlockApkPath =
        device.connection.getApkPath(SHERLOCK_APK_INFO.packageName).takeUnless { it.isNullOrEmpty() }
      if (sherlockApkPath != null) {
        // Points inside the installed APK at the RenderDoc layer built for this device's CPU ABI,
        // in the form apk!/lib/<abi>/libVkLayer_renderdoc.so.
        val renderdocLibPath = "${sherlockApkPath}!/lib/${device.cpuAbi}/libVkLayer_renderdoc.so"
        args.add("--replay-event-plugin-params")
        args.add(renderdocLibPath)
      } else {
        // The plugin path is still passed, but without params naming the layer library.
        logger.warn("Sherlock apk path is empty, cannot pass renderdoc_lib_path")
      }
    }

    args.add("--pipeline-creation-jobs")
    args.add("4")

    // With frameRepeats = 5 this adds "--loop-frame 1 --loop-count 5 --quit-after-frame 5
    // --wait-before-present".
    if (options.replayAppOptions.frameRepeats > 0) {
      args.add("--loop-frame")
      args.add("1")
      args.add("--loop-count")
      args.add(options.replayAppOptions.frameRepeats.toString())
      args.add("--quit-after-frame")
      args.add(options.replayAppOptions.frameRepeats.toString())
      args.add("--wait-before-present")
    }

    if (options.replayAppOptions.offscreen) {
      args.add("--swapchain")
      args.add("offscreen")
    }

    if (options.replayAppOptions.firstFrameWaitMs > 0) {
      args.add("--wait-before-first-submit")
      args.add(options.replayAppOptions.firstFrameWaitMs.toString())
    }

    if (options.replayAppOptions.sleepAroundGpuFrameMs > 0) {
      args.add("--replay-event-plugin-params")
      args.add("sleep-around-gpu-frame-ms=${options.replayAppOptions.sleepAroundGpuFrameMs}")
    }

    if (options.replayAppOptions.renderPassBarrier) {
      args.add("--serialize-render-passes")
    }

    // Appended as one raw string, so it may hold several space-separated options, and it lands
    // before the screenshot and capture arguments.
    if (options.replayAppOptions.extraParameters.isNotEmpty()) {
      args.add(options.replayAppOptions.extraParameters)
    }

    // Requests a screenshot of frame 1 in the app's cache directory.
    // ScreenshotPaths.applicationFile names that same file for the pull in retrieveTrace.
    if (options.frameScreenshot) {
      args.add("--screenshots")
      args.add("1")
      args.add("--screenshot-apply-prerotation")
      args.add("--screenshot-prefix")
      args.add(SCREENSHOT_PREFIX)
      args.add("--screenshot-format")
      args.add(SCREENSHOT_EXTENSION)
      args.add("--screenshot-dir")
      args.add(
        DeviceConnectionUtils.getAbsolutePackagePath(
          APK.packageName,
          currentUserId,
          screenshotPaths.applicationDir,
        )
      )
    }

    // The capture's absolute package path is always the last token, after every option.
    args.add(
      DeviceConnectionUtils.getAbsolutePackagePath(
        APK.packageName,
        currentUserId,
        capturePaths.applicationFile,
      )
    )

    // The result is wrapped in quotes as a single "--es args" extra by startActivity, so the
    // spaces stay inside one value.
    return args.joinToString(separator = " ")
  }

  override suspend fun startActivity() {
    // Trimmed so surrounding whitespace does not stop the model from matching a getWarmUpLoad key.
    val deviceModel = device.connection.getProperty("ro.product.model").trim()
    val args = startActivityArgs(deviceModel)

    val launchTarget =
      LaunchTarget.create(
        APK.packageName,
        "android.app.NativeActivity",
        "--es args \"$args\"",
      )

    // Polls every 100 ms until the package is no longer running. If it is still running after 2 s
    // (about 20 checks), withTimeout throws TimeoutCancellationException out of startActivity.
    device.connection.stopPackage(launchTarget.packageName)
    withTimeout(2.seconds) {
      while (true) {
        delay(100.milliseconds)
        if (!device.isRunning(launchTarget.packageName)) break
      }
    }
    // The listener is created before the launch below so the exit line cannot be missed. Ending by
    // cancellation is expected and not logged.
    logcatListener = LogcatListener(device.connection, APK.packageName, captureScope)
    logcatListener.listenerJob.invokeOnCompletion { throwable ->
      if (throwable != null && throwable !is CancellationException) {
        logger.warn("LogcatListener failed unexpectedly and has stopped.", throwable)
      }
    }

    // We want to wait for the replay to finish, so we kick off the work in the background and
    // complete our RecordingHelper Deferred value.
    captureScope.async {
      // Once the replay exits, each task gets onApplicationOver, followed by a 1 s pause. Perfetto
      // is killed in every outcome when benchmarking.
      try {
        waitForReplayToFinish()

        if (options.tasks.isNotEmpty()) {
          for (task in options.tasks) {
            task.onApplicationOver(device)
          }

          // Add some delay to allow for tasks to properly complete stopping operations.
          delay(1.seconds)
        }
      } catch (e: Exception) {
        isRecordingDone.completeExceptionally(e)
      } finally {
        if (options.includesBenchmark()) {
          stopPerfetto()
        }
        // Has no effect when the deferred was already completed exceptionally, so a failure is
        // kept; otherwise it releases retrieveTrace.
        isRecordingDone.complete(true)
      }
    }

    // Runs on the given dispatcher and waits 2 s before launching, so the logcat listener is ready
    // first.
    captureScope.launch(dispatcher) {
      // Give a moment for the event-listener to get set up and ready.
      delay(2.seconds)

      device.connection.startActivity(
        launchTarget.packageName,
        launchTarget.activity,
        launchTarget.additionalArgs,
      )
    }
  }

  /**
   * Waits up to 30 s for the replay app's exit log line. On timeout, it fails isRecordingDone and
   * rethrows so the watcher stops before running the task hooks.
   */
  private suspend fun waitForReplayToFinish() {
    val firstFrameIsDone = "====== Exiting android_main"

    // Listen for the stop log line. Fail if the logcat does not contain the stop line by the
    // given timeout.
    try {
      logcatListener.waitFor(firstFrameIsDone, timeout = 30.seconds)
    } catch (error: TimeoutCancellationException) {
      isRecordingDone.completeExceptionally(error)
      throw error
    }
  }

  /**
   * Notifies benchmark tasks, kills any running perfetto process, then records with the config
   * pushed during setup into the trace path that setup cleared.
   */
  override suspend fun captureTrace() {
    if (!options.includesBenchmark()) {
      return // nothing to do if we are not benchmarking.
    }

    for (task in options.tasks.filterIsInstance<BenchmarkTask>()) {
      task.onPerfettoStarted(device)
    }

    stopPerfetto()
    device.connection.recordPerfettoTrace(
      CONFIG_FILE_PATH_ON_DEVICE,
      "/data/misc/perfetto-traces/sherlock.perfetto",
    )
  }

  /**
   * Throws IllegalStateException when called, because this helper finishes when the replay exits
   * rather than on a stop request.
   */
  override suspend fun stop(): Unit = error("Unexpected call to stop()")

  override suspend fun awaitLaunch() {
    super<RecordingHelper>.awaitLaunch()
  }

  /**
   * Blocks until the replay watcher finishes and rethrows its failure. A screenshot takes
   * precedence, then a RenderDoc capture, and otherwise retrieveTraceHook supplies the benchmark
   * result.
   */
  override suspend fun retrieveTrace(localOutputDir: File): File {
    isRecordingDone.await()
    if (!options.frameScreenshot) {
      val hasRenderDoc = options.tasks.any { it is ReplayTask.RenderDocLayer }
      if (hasRenderDoc) {
        val hostFilePath =
          localOutputDir.toPath().resolve(GfxrReplayKind.renderDocResultFileName("renderdoc"))
        retrieveRenderDocCapture(hostFilePath)
        return hostFilePath.toFile()
      } else {
        // Benchmarking
        return options.retrieveTraceHook(localOutputDir, device)
      }
    } else {
      // Note: there is a setup step that asks the fast-screenshot enabled-replay to store the
      // result, we are now retrieving it. See the GfxrReplayHelper.setupForScreenshot method.
      val hostFilePath =
        localOutputDir.toPath().resolve("${options.hostCapture.nameWithoutExtension}.$SCREENSHOT_EXTENSION")
      pullScreenshots(screenshotPaths, hostFilePath)
      return hostFilePath.toFile()
    }
  }

  override suspend fun cleanup() {
    // Runs every undo action registered so far, including the deletion of pushed files and the
    // settings and property resets.
    cleanupTasks.run()
  }

  /**
   * applicationFile is relative to the replay package's data directory, while hostFile is the
   * capture on the host.
   */
  private data class CapturePaths(
    val applicationFile: String,
    val hostFile: Path,
  )

  /**
   * Any failure, including no perfetto process running, is ignored, so this can be called both
   * before recording and after the replay.
   */
  private suspend fun stopPerfetto() {
    try {
      device.connection.killProcess("perfetto")
    } catch (_: Exception) {
      // Nothing to stop
    }
  }

  /**
   * The deletion is registered only after the push succeeds, so a failed push adds no cleanup
   * action and stops setUpDevice.
   */
  private suspend fun pushWarmupSpv() {
    logger.info("Copying warmup.spv from host to device ${device.id} via proxy")
    try {
      DeviceConnectionUtils.pushPackageFile(
        device.connection,
        GFXR_WARMUP_SPV_PATH,
        APK.packageName,
        currentUserId,
        WARMUP_RELATIVE_PATH,
      )
    } catch (e: Exception) {
      logger.warn("Failed to push warmup.spv to package storage.", e)
      throw e
    }
    try {
      cleanupTasks.add {
        device.connection.deletePackageFile(APK.packageName, WARMUP_RELATIVE_PATH, currentUserId)
      }
    } catch (e: Exception) {
      logger.warn("Failed to push warmup.spv to package storage.", e)
      throw e
    }
  }

  /**
   * As with the warm-up file, the capture's deletion is registered only after a successful push,
   * and a failed push stops setUpDevice.
   */
  private suspend fun pushCapture(paths: CapturePaths) {
    logger.info("Copying capture from host to device ${device.id} via proxy")
    try {
      DeviceConnectionUtils.pushPackageFile(
        device.connection,
        paths.hostFile,
        APK.packageName,
        currentUserId,
        paths.applicationFile,
      )
    } catch (e: Exception) {
      logger.warn("Failed to push capture to package storage.", e)
      throw e
    }
    try {
      cleanupTasks.add {
        device.connection.deletePackageFile(APK.packageName, paths.applicationFile, currentUserId)
      }
    } catch (e: Exception) {
      logger.warn("Failed to push capture to package storage.", e)
      throw e
    }
  }

  /**
   * Pulls the first .rdc capture found in the package's files directory to hostFile and throws if
   * there is none.
   */
  private suspend fun retrieveRenderDocCapture(hostFile: Path) {
    val packageName = APK.packageName
    val files = device.connection.listPackageFiles(
      packageName,
      "files/gfxrecon_renderdoc_capture*.rdc",
      currentUserId,
    )
    if (files.isEmpty()) {
      throw Exception("RenderDoc capture file not found on device internal storage")
    }
    // Take the first matching capture.
    val relativeFilePath = files.first()
    DeviceConnectionUtils.pullPackageFile(
      device.connection,
      packageName,
      currentUserId,
      relativeFilePath,
      hostFile,
      false,
    )
    // Delete all captures left on the device.
    val leftover =
      device.connection.listPackageFiles(
        packageName,
        "files/gfxrecon_renderdoc_capture*.rdc",
        currentUserId,
      )
    // The second listing includes the file just pulled, so after this loop no matching .rdc
    // capture is left on the device.
    for (it in leftover) {
      device.connection.deletePackageFile(packageName, it, currentUserId)
    }
  }

  /**
   * The device file is the one named by ScreenshotPaths.applicationFile.
   */
  private suspend fun pullScreenshots(paths: ScreenshotPaths, hostFile: Path) {
    DeviceConnectionUtils.pullPackageFile(
      device.connection,
      APK.packageName,
      currentUserId,
      paths.applicationFile,
      hostFile,
      true,
    )
  }

  /**
   * With the constants below, applicationFile is "cache/sherlock_frame_1.png", which matches frame
   * 1 from "--screenshots 1".
   */
  private data class ScreenshotPaths(val applicationDir: String) {
    // The generated file matches pattern {DIR}/PREFIX_frame_{frame_number}.png
    val applicationFile = "${applicationDir}/${SCREENSHOT_PREFIX}_frame_1.${SCREENSHOT_EXTENSION}"
  }

  companion object {
    private val APK = GFXR_APK_INFO
    private const val WARMUP_RELATIVE_PATH = "cache/warmup.spv"
    private const val SCREENSHOT_PREFIX = "sherlock"
    private const val SCREENSHOT_EXTENSION = "png"
    /**
     * startActivity's setup pushes the generated config here, and captureTrace passes it to
     * recordPerfettoTrace.
     */
    private const val CONFIG_FILE_PATH_ON_DEVICE = "/data/misc/perfetto-configs/sherlock.perfetto.config.txt"
    private const val PERFETTO_GPU_PROPERTY = "debug.graphics.gpu.profiler.perfetto"
    private const val ENABLE_GPU_DEBUG_LAYERS = "enable_gpu_debug_layers"
    private const val GPU_DEBUG_APP = "gpu_debug_app"
    private const val GPU_DEBUG_LAYERS = "gpu_debug_layers"
    private const val GPU_DEBUG_LAYER_APP = "gpu_debug_layer_app"

    /**
     * Matches the trimmed ro.product.model string exactly against the listed models, and returns
     * 250 for any other value, including an empty one.
     */
    private fun getWarmUpLoad(deviceModel: String): Int {
      // Return the warm up intensity load depending on the device:
      return when (deviceModel) {
        "Pixel 9 Pro" -> 400
        "SM-S731B" -> 150
        "SM-S931B" -> 350
        "Pixel 10" -> 200
        "Pixel 5" -> 150
        else -> 250
      }
    }
  }
}
