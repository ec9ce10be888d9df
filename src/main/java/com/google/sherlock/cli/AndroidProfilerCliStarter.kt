/*
 * Implements a command-line entry point that lists devices, lists packages on a device, records a
 * Perfetto trace or opens a trace in the IDE. Both start and processExternalCommandLine go through
 * runCommand, which reads the command from the second argument, makes sure the SDK path is set and
 * then dispatches. start prints to the console and exits the process with 0 or 1, while
 * processExternalCommandLine collects output in a buffer and returns it with the exit code. Device
 * commands wait on the device manager's discovery state, pick a device from -d or the single
 * connected device, then wait on that device's initialization flows within the companion's
 * timeouts. Only open-trace makes the app non-headless and keeps it running after the command.
 */
package com.google.sherlock.cli

import com.android.tools.profiler.core.CaptureOptions
import com.android.tools.profiler.core.LaunchTarget
import com.android.tools.profiler.tasks.system.PerfettoConfig
import com.android.tools.profiler.tasks.system.SystemProfilerCaptureOptions
import com.android.tools.sherlock.common.system.editor.TempTraceProjects
import com.google.sherlock.common.CombinedProgressState.ProgressState
import com.google.sherlock.common.awaitFirstState
import com.google.sherlock.common.awaitTerminalState
import com.google.sherlock.register.AndroidDeviceManager
import com.google.sherlock.register.Device
import com.google.sherlock.utils.SdkUtils
import com.google.sherlock.workflow.capture.recording.RecordingManager
import com.google.sherlock.workflow.capture.recording.RecordingManagerService
import com.intellij.ide.CliResult
import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.ide.bootstrap.hideSplash
import com.intellij.util.application
import com.intellij.util.getApplication
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.system.exitProcess
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.time.toJavaDuration
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeout

class AndroidProfilerCliStarter : ModernApplicationStarter() {
  // Runs headless unless the command line opens a trace.
  override val isHeadless: Boolean
    get() {
      // The property holds the launch command line of the JVM. If it is missing, no command
      // matches and the app runs headless.
      val command = System.getProperty("sun.java.command", "")
      return !command.contains("open-trace")
    }

  override fun canProcessExternalCommandLine(): Boolean = true

  override suspend fun processExternalCommandLine(
    args: List<String>,
    currentDirectory: String?,
  ): CliResult {
    // Output is buffered rather than printed so it can be returned in the CliResult. Any exception
    // replaces that output with the error message and exit code 1.
    val outputStream = ByteArrayOutputStream()
    return try {
      val printer = PrintStream(outputStream)
      runCommand(args, printer)
      CliResult(EXIT_SUCCESS, outputStream.toString())
    } catch (e: Exception) {
      CliResult(EXIT_FAILURE, "Error executing command: ${e.message}")
    }
  }

  override suspend fun start(args: List<String>) {
    try {
      hideSplash()

      // A true result means a window must stay open (open-trace), so the process is left running
      // instead of exiting.
      if (runCommand(args, System.out)) {
        return
      }

      exitCli(EXIT_SUCCESS)
    } catch (e: Exception) {
      val errorStream = System.err
      // runCommand throws a message-less exception after printing usage, so for bad arguments only
      // the usage text appears before exit code 1, with no "Error:" line and no log entry.
      if (!e.message.isNullOrBlank()) {
        errorStream.println("Error: ${e.message}")
      }
      if (!e.message.isNullOrBlank()) {
        logger.error(e)
      }
      exitCli(EXIT_FAILURE)
    }
  }

  /**
   * Runs a CLI command with provided [args] and returns whether there are still windows to be
   * shown.
   */
  private suspend fun runCommand(args: List<String>, printer: PrintStream): Boolean {
    // args[0] is skipped; the command is the second element and everything after it is passed on
    // as that command's options.
    if (args.size < 2) {
      printUsage(printer)
      throw Exception()
    }

    val command = args[1]
    val commandArgs = args.drop(2)

    initializeSdk()

    when (command) {
      "list-devices" -> listDevices(printer)
      "list-packages" -> listPackages(commandArgs, printer)
      "record" -> recordBlock(commandArgs, printer)
      "open-trace" -> openTrace(commandArgs, printer)
      "help", "--help", "-h" -> printUsage(printer)
      else -> {
        printer.println("Unknown command: $command")
        printUsage(printer)
        throw Exception()
      }
    }

    // Only open-trace makes isHeadless false, so this is true only for that command.
    return !isHeadless
  }

  private fun initializeSdk() {
    // Ensure that the SDK path is set.
    SdkUtils.getAndroidSdk()
  }

  /**
   * Exits the CLI with the given [code]:
   * 1. Shuts down the application, allowing JVM to start its own shutdown process.
   * 2. Calls kotlin standard [exitProcess] to kill the JVM.
   */
  private fun exitCli(code: Int): Nothing {
    // Asks the platform to exit forcibly and without confirmation or restart; exitProcess then
    // makes sure the JVM ends with the given code.
    application.exit(true, true, false)
    exitProcess(code)
  }

  private suspend fun listDevices(printer: PrintStream) {
    val androidDeviceManager = application.getService(AndroidDeviceManager::class.java)
    try {
      // The timeout here is the short discovery timeout, so the command returns within about two
      // seconds even if discovery never completes.
      withTimeout(DEVICE_DISCOVERY_TIMEOUT) { discoverDevices(androidDeviceManager) }
    } catch (e: Exception) {
      // A failed or timed out discovery is not fatal; the devices found so far are listed.
    }
    val devices = androidDeviceManager.getDevices()
    if (devices.isEmpty()) {
      printer.println("No devices found.")
    } else {
      printer.println("Connected devices:")
      devices.forEach {
        // A device without a model prints as "- <id> (Unknown model) [<status>]".
        printer.println("- ${it.id} (${it.model ?: "Unknown model"}) [${it.status}]")
      }
    }
  }

  private suspend fun listPackages(args: List<String>, printer: PrintStream) {
    coroutineScope {
      val androidDeviceManager = application.getService(AndroidDeviceManager::class.java)
      val deviceId = getOrSelectDeviceId(args, androidDeviceManager, printer)
      printer.println("Waiting for device $deviceId initialization...")
      // Waits up to ten seconds for the device's package list to be retrieved; a timeout
      // propagates and fails the command.
      withTimeout(DEVICE_INITIALIZATION_TIMEOUT) {
        awaitPackagesReady(androidDeviceManager, deviceId)
      }
      // Looked up again after the wait instead of reusing the instance looked up by
      // awaitPackagesReady.
      val targetDevice = targetDevice(androidDeviceManager, deviceId)
      printer.println("Packages on $deviceId:")
      // Only debuggable apps are listed unless the device build itself is debuggable.
      targetDevice.packageDetails
        .filter { targetDevice.buildType.isDebuggable() || it.app.debuggable }
        .map { it.name }
        .sorted()
        .forEach { printer.println(it) }
    }
  }

  private suspend fun recordBlock(
      args: List<String>,
      printer: PrintStream,
  ): RecordingManager.State {
      // 1. Device Selection
      val manager = getApplication().getService(AndroidDeviceManager::class.java)
      // Device selection can fail here before any option is parsed, for example when several
      // devices are connected and -d is missing.
      val deviceId = getOrSelectDeviceId(args, manager, printer)

      // 2. Parse Options
      val packageName = getOption(args, "-p", "--package") ?: error("Package name required. Use -p <package>")
      // The value is whole seconds: "-n 30" gives 30 seconds, while a missing flag or a
      // non-integer such as "-n abc" falls back to DEFAULT_TRACE_DURATION.
      val durationSeconds =
          getOption(args, "-n", "--duration")?.toIntOrNull()?.toDuration(DurationUnit.SECONDS) ?: DEFAULT_TRACE_DURATION
      val outputPath = getOption(args, "-o", "--output")
      val targetDevice = targetDevice(manager, deviceId)

      // 3. Verify Device Initialisation
      printer.println("Checking device $deviceId initialization status...")
      // Waits for the combined initialization to end and fails if it ended in Failure, so capture
      // never starts on a device whose setup failed.
      withTimeout(DEVICE_INITIALIZATION_TIMEOUT) {
          checkDeviceInitialization(targetDevice)
      }

      // 4. Determine Activity
      val activityName =
          getOption(args, "-a", "--activity")
              ?: targetDevice.packageDetails.find { it.name == packageName }?.activities?.find { it.isDefault == true }?.name
              ?: targetDevice.packageDetails.find { it.name == packageName }?.activities?.firstOrNull()?.name
                      ?: error("No activity found for package $packageName")

      val launchTarget = LaunchTarget.create(packageName, activityName)
      // The capture is started by this code rather than by an external event, and it ends on its
      // own once the chosen duration has passed.
      val activityLaunchTrigger = CaptureOptions.StartTrigger.Manual
      val endTrigger = CaptureOptions.EndTrigger.AfterDuration(durationSeconds.toJavaDuration())
      val perfettoOptions = PerfettoConfig.Options()
      // The trace config is built for the device's SDK version with default Perfetto options and
      // the same end trigger as the capture.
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
          // Each step is awaited before the next, so the activity launches only after device setup
          // and the capture starts only after the launch.
          recordingManager.setUpDevice().await()
          recordingManager.startActivity().await()

          // 5. Execute Capture
          val tempDir = outputPath?.let { File(it).absoluteFile.parentFile } ?: File(System.getProperty("user.dir"))
          tempDir.mkdirs()

          val traceFile = recordingManager.captureTrace(tempDir).await()

          if (outputPath != null) {
              val targetFile = File(outputPath).absoluteFile
              // The move is skipped when the capture already wrote to the target path; otherwise
              // an existing file at the target is overwritten.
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
          // Blocks until the manager reports FINISHED; the finally block disposes the manager even
          // if setup, launch, capture or the move throws.
          return recordingManager.state.awaitFirstState(RecordingManager.State.FINISHED)
      } finally {
          recordingManager.dispose()
      }
  }

  private suspend fun openTrace(args: List<String>, printer: PrintStream) {
    // The first argument not starting with "-" is taken as the path, so flags may appear before
    // it.
    val tracePath = checkNotNull(args.firstOrNull { !it.startsWith("-") }) { "Trace path required." }
    val traceFile = File(tracePath).absoluteFile
    check(traceFile.exists()) { "Trace file not found: ${traceFile.absolutePath}" }
    printer.println("Opening trace: ${traceFile.absolutePath} in Android Profiler IDE...")
    // The refresh makes the virtual file system pick up a file created outside the IDE before the
    // lookup.
    val virtualFile =
      checkNotNull(LocalFileSystem.getInstance().refreshAndFindFileByIoFile(traceFile)) {
        "Could not find virtual file for ${traceFile.absolutePath}"
      }

    // Reuse an already open project if there is one, otherwise open the trace in a temporary one.
    val openProject = ProjectManager.getInstance().openProjects.firstOrNull()
    if (openProject != null) {
      // Opening the editor runs later on the UI thread, so this method returns before the trace is
      // shown and the message is printed after it.
      application.invokeLater {
        FileEditorManager.getInstance(openProject).openFile(virtualFile, true)
        ProjectUtil.focusProjectWindow(openProject, true)
        printer.println("Trace opened in IDE.")
      }
      return
    }

    // A null result from TempTraceProjects.open is turned into an error.
    TempTraceProjects.open(virtualFile.toNioPath())
      ?: throw IllegalStateException("Failed to create a dummy project.")
    printer.println("Trace opened in IDE.")
  }

  suspend fun getOrSelectDeviceId(
    args: List<String>,
    androidDeviceManager: AndroidDeviceManager,
    printer: PrintStream,
  ): String {
    val deviceId = getOption(args, "-d", "--device")
    // With an explicit serial only the initial discovery is awaited; the serial itself is checked
    // later, when targetDevice looks it up.
    if (deviceId != null) {
      printer.println("Waiting for device ${deviceId} discovery...")
      withTimeout(DEVICE_INITIALIZATION_TIMEOUT) { awaitDevice(androidDeviceManager) }
      return deviceId
    }

    printer.println("No device serial provided. Searching for connected devices...")
    // Unlike listDevices, a discovery timeout here is not caught and fails the command.
    withTimeout(DEVICE_DISCOVERY_TIMEOUT) { discoverDevices(androidDeviceManager) }
    val devices = androidDeviceManager.getDevices()
    if (devices.isEmpty()) {
      throw IllegalStateException(
        "No devices found. Please connect a device or specify serial with -d <serial>"
      )
    }
    // Exactly one device is chosen automatically; with two or more the error lists each id and
    // model so the user can pass -d.
    return if (devices.size == 1) {
      val autoDeviceId = devices.first().id
      printer.println("Auto-selected single connected device: ${autoDeviceId}")
      autoDeviceId
    } else {
      throw IllegalStateException(
        "Multiple devices found. Please specify device serial with -d <serial>:\n" +
          devices.joinToString("\n") { device ->
            "- ${device.id} (${device.model ?: "Unknown model"})"
          },
      )
    }
  }

  internal suspend fun discoverDevices(androidDeviceManager: AndroidDeviceManager) =
    androidDeviceManager.isInitialDiscoveryDone.awaitFirstState(true)

  internal suspend fun awaitDevice(androidDeviceManager: AndroidDeviceManager) =
    androidDeviceManager.isInitialDiscoveryDone.awaitFirstState(true)

  internal suspend fun awaitDeviceInitialization(targetDevice: Device): ProgressState {
    // Suspends until the device's Perfetto capability check reports Success.
    return targetDevice.initializationProgress.perfettoCapabilities.awaitFirstState(ProgressState.Success)
  }

  /**
   * Waits until the device's initialization has ended, and fails with its error when it failed.
   */
  internal suspend fun checkDeviceInitialization(targetDevice: Device) {
    val progress = targetDevice.initializationProgress.combinedProgress.awaitTerminalState()
    if (progress is ProgressState.Failure) {
      throw IllegalStateException("Device initialization failed: ${progress.error}")
    }
  }

  /**
   * Awaits the packages to be successfully retrieved.
   */
  internal suspend fun awaitPackagesReady(
    androidDeviceManager: AndroidDeviceManager?,
    deviceId: String,
  ): ProgressState {
    // The manager must be non-null; the device must already be known to it, otherwise targetDevice
    // throws before any waiting starts.
    return targetDevice(androidDeviceManager!!, deviceId).initializationProgress.packages
      .awaitFirstState(ProgressState.Success)
  }

  fun targetDevice(androidDeviceManager: AndroidDeviceManager, deviceId: String): Device {
    // A missing device becomes an IllegalStateException naming the id.
    return androidDeviceManager.getDevice(deviceId)
      ?: throw IllegalStateException("Device $deviceId not found after discovery")
  }

  fun getOption(args: List<String>, shortFlag: String, longFlag: String): String? {
    // Only the first occurrence of either flag counts. For ["-d", "X", "-p", "com.app"] and "-p",
    // the index is 2 and "com.app" is returned; a flag in last position yields null.
    val index = args.indexOfFirst { it == shortFlag || it == longFlag }
    return if (index != -1 && index + 1 < args.size) {
      args[index + 1]
    } else {
      null
    }
  }

  private fun printUsage(printer: PrintStream) {
    // trimIndent removes the common leading indentation, so the text prints flush left; the
    // default duration is shown in Duration's own format.
    printer.println(
      """
      Usage: profiler-cli <command> [options]

      Commands:
        list-devices              List all connected Android devices.
        list-packages             List installed packages on a device.
          -d, --device <serial>   Device serial number (optional if only one device is connected).
        record                    Capture a Perfetto trace.
          -d, --device <serial>   Device serial number (optional if only one device is connected).
          -p, --package <pkg>     Package name to profile (required).
          -n, --duration <sec>    Capture duration in seconds (default: ${DEFAULT_TRACE_DURATION}).
          -o, --output <path>     Custom output path for the trace file.
        open-trace <path>         Open a Perfetto trace in IDE.
        help                    Show this help message.

      Note: To launch the IDE in the background and detach the terminal, use the --background flag
      with the launcher script (e.g., bazel run ... -- --background profiler-cli open-trace <path>).
      """
        .trimIndent(),
    )
  }

  companion object {
    private val logger = Logger.getInstance(AndroidProfilerCliStarter::class.java)
    /**
     * Used for listing devices and for auto-selecting a device when no serial is given.
     */
    private val DEVICE_DISCOVERY_TIMEOUT = 2.seconds
    /**
     * Bounds each wait on a named device's discovery, its initialization and its package list.
     */
    internal val DEVICE_INITIALIZATION_TIMEOUT = 10.seconds
    internal val DEFAULT_TRACE_DURATION = 10.seconds
    private const val EXIT_SUCCESS = 0
    private const val EXIT_FAILURE = 1
  }
}
