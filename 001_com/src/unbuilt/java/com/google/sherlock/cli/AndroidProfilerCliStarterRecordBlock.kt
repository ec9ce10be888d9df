package com.google.sherlock.cli

import com.android.tools.profiler.core.CaptureOptions
import com.android.tools.profiler.core.LaunchTarget
import com.android.tools.profiler.tasks.system.PerfettoConfig
import com.android.tools.profiler.tasks.system.SystemProfilerCaptureOptions
import com.google.sherlock.common.awaitFirstState
import com.google.sherlock.register.AndroidDeviceManager
import com.google.sherlock.workflow.capture.recording.RecordingManager
import com.google.sherlock.workflow.capture.recording.RecordingManagerService
import com.intellij.util.getApplication
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.time.toJavaDuration
import kotlinx.coroutines.withTimeout

/**
 * Records one Perfetto system trace for the package given by -p and returns the recording's state
 * once it reaches FINISHED. It fails with an error when -p is missing or no activity can be
 * resolved.
 */
internal suspend fun AndroidProfilerCliStarter.recordBlock(
    args: List<String>,
    printer: PrintStream,
): RecordingManager.State {
    // 1. Device Selection
    val manager = getApplication().getService(AndroidDeviceManager::class.java)
    val deviceId = getOrSelectDeviceId(args, manager, printer)

    // 2. Parse Options
    val packageName = getOption(args, "-p", "--package") ?: error("Package name required. Use -p <package>")
    // A missing or non-integer -n falls back to DEFAULT_TRACE_DURATION. For example, "-n 10" gives
    // a 10-second trace.
    val durationSeconds =
        getOption(args, "-n", "--duration")?.toIntOrNull()?.toDuration(DurationUnit.SECONDS) ?: DEFAULT_TRACE_DURATION
    val outputPath = getOption(args, "-o", "--output")
    val targetDevice = manager.targetDevice(deviceId)

    // 3. Verify Device Initialisation
    printer.println("Checking device $deviceId initialization status...")
    // If the check outlasts the timeout, it throws before any recording manager exists, so there
    // is nothing to dispose.
    withTimeout(DEVICE_INITIALIZATION_TIMEOUT) {
        checkDeviceInitialization(targetDevice)
    }

    // 4. Determine Activity
    val activityName =
        getOption(args, "-a", "--activity")
            ?: targetDevice.packageDetails.find { it.name == packageName }?.activities?.find { it.isDefault == true }?.name
            ?: targetDevice.packageDetails.find { it.name == packageName }?.activities?.firstOrNull()?.name
                    ?: error("No activity found for package $packageName")

    // activityName comes from -a first, then the package's default activity, then its first listed
    // activity.
    val launchTarget = LaunchTarget.create(packageName, activityName)
    val activityLaunchTrigger = CaptureOptions.StartTrigger.Manual
    val endTrigger = CaptureOptions.EndTrigger.AfterDuration(durationSeconds.toJavaDuration())
    val perfettoOptions = PerfettoConfig.Options()
    val traceConfig =
        PerfettoConfig.createTraceConfig(
            targetDevice.sdkVersion,
            endTrigger,
            options = perfettoOptions,
        )
    val captureOptions =
        SystemProfilerCaptureOptions(
            "cli_capture",
            launchTarget,
            activityLaunchTrigger,
            endTrigger,
            SystemProfilerCaptureOptions.PerfettoOptions(traceConfig),
        )
    val recordingManager =
        getApplication()
            .getService(RecordingManagerService::class.java)
            .getPerfettoRecordingManager(
                targetDevice,
                captureOptions,
            )

    try {
        printer.println("Starting Perfetto capture for $packageName on $deviceId (Duration: $durationSeconds)...")
        recordingManager.setUpDevice().await()
        recordingManager.startActivity().await()

        // 5. Execute Capture
        val tempDir = outputPath?.let { File(it).absoluteFile.parentFile } ?: File(System.getProperty("user.dir"))
        // The trace is written into the output file's own directory, so the move below stays
        // inside that directory.
        tempDir.mkdirs()

        val traceFile = recordingManager.captureTrace(tempDir).await()

        if (outputPath != null) {
            val targetFile = File(outputPath).absoluteFile
            // The move is skipped when the capture already wrote to the requested path.
            if (traceFile.absolutePath != targetFile.absolutePath) {
                Files.move(
                    traceFile.toPath(),
                    targetFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                )
            }
            printer.println("Trace saved to: ${targetFile.absolutePath}")
        } else {
            printer.println("Trace captured successfully: ${traceFile.absolutePath}")
        }

        printer.println("Waiting for cleanup tasks to complete...")
        // The trace file already exists at this point; this only waits for cleanup to finish.
        return awaitFirstState(recordingManager.state, RecordingManager.State.FINISHED)
    } finally {
        // This runs on success and on any failure after the manager is created, including setup or
        // launch errors.
        recordingManager.dispose()
    }
}

// The record part of AndroidProfilerCliStarter, moved here out of the starter until the recording
// layer is in the build (issue 7): the starter's record() member below, its dispatch line in
// runCommand's `when (command)`, and its import, all as they stood in the starter:
//   "record" -> record(commandArgs, printer)
//   import com.google.sherlock.workflow.capture.recording.RecordingManager
  private suspend fun record(args: List<String>, printer: PrintStream): RecordingManager.State =
    coroutineScope {
      val androidDeviceManager = application.getService(AndroidDeviceManager::class.java)
      val deviceId = getOrSelectDeviceId(args, androidDeviceManager, printer)
      val packageName =
        checkNotNull(getOption(args, "-p", "--package")) { "Package name required." }
      // "-n 30" gives 30 seconds; a missing or non-numeric value falls back to
      // DEFAULT_TRACE_DURATION (10s).
      val duration =
        getOption(args, "-n", "--duration")?.toLongOrNull()?.seconds ?: DEFAULT_TRACE_DURATION
      val outputPath = getOption(args, "-o", "--output")
      RecordingManager(
          targetDevice(androidDeviceManager, deviceId),
          packageName,
          duration,
          outputPath,
          printer,
        )
        .record()
    }

