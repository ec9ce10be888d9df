package com.google.sherlock.frame.perfetto

import com.android.tools.sherlock.common.system.utils.SherlockPathManager
import com.intellij.openapi.util.SystemInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.file.Path

/**
 * A singleton object for invoking the perfetto-cropper binary.
 */
object PerfettoCropper {
  /**
   * The path to the perfetto-cropper binary, resolved from the sources root when running from
   * sources and from the "plugins" folder otherwise.
   *
   * This binary is expected to have two forms:
   * - `perfetto-cropper.exe` for Windows. - `perfetto-cropper` for macOS and Linux.
   */
  private val CROPPER_BINARY_PATH by lazy {
    val binaryNameSuffix = if (SystemInfo.isWindows) ".exe" else ""
    val relativePath =
      "prebuilts/tools/sherlock/perfetto-cropper/${SherlockPathManager.getOsDirName()}/perfetto-cropper$binaryNameSuffix"
    // Builds from sources use the per-OS prebuilts tree. Installed builds use the plugin's lib
    // folder, which has no OS subdirectory.
    if (SherlockPathManager.isRunningFromSources()) {
      SherlockPathManager.resolvePathFromSourcesRoot(relativePath)
    } else {
      Path.of(
        SherlockPathManager.getPluginsPath(),
        "android-performance-analyzer/lib/perfetto-cropper$binaryNameSuffix",
      )
    }
  }

  /**
   * Splits the time from [startNs] to [endNs] from the input file at [inputFile] into the output
   * file at [outputFile].
   */
  suspend fun splitGpuFrameTimeline(
    inputFile: File,
    outputFile: File,
    startNs: Long,
    endNs: Long,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
  ) {
    // Runs on [dispatcher], Dispatchers.IO by default, because waitFor blocks its thread until the
    // binary exits.
    withContext(dispatcher) {
      val commandArgs =
        listOf(
          CROPPER_BINARY_PATH.toString(),
          "--input=${inputFile.absolutePath}",
          "--output=${outputFile.absolutePath}",
          "--start_ns=$startNs",
          "--end_ns=$endNs",
        )

      val process =
        ProcessBuilder(commandArgs)
          .redirectError(ProcessBuilder.Redirect.DISCARD) // Discard stderr output
          .start()

      try {
        val exitCode = process.waitFor()
        // Exit code 0 returns normally. Any other code throws IllegalStateException through
        // error().
        if (exitCode == 0) return@withContext

        error("perfetto-cropper binary at '$CROPPER_BINARY_PATH' failed with exit code $exitCode")
      } finally {
        // If waitFor throws, for example when the thread is interrupted, the child process is
        // force-killed rather than left running.
        if (process.isAlive) process.destroyForcibly()
      }
    }
  }
}
