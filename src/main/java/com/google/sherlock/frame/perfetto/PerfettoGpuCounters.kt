package com.google.sherlock.frame.perfetto

import androidx.compose.runtime.internal.StabilityInferred
import com.android.tools.sherlock.common.system.utils.SherlockPathManager
import com.google.protobuf.InvalidProtocolBufferException
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor.GpuCounterSpec

/**
 * Perfetto GPU counters support
 */
@StabilityInferred(parameters = 1)
object PerfettoGpuCounters {
  internal val GPU_COUNTERS_BINARY_PATH: Path by lazy {
    val os = System.getProperty("os.name").lowercase(Locale.ROOT)
    // Substring match, so "windows 11" selects the ".exe" binary.
    val isWindows = os.contains("win")
    val executableExtension = if (isWindows) ".exe" else ""
    val relativePath =
      "prebuilts/tools/sherlock/perfetto-gpu-counters/${SherlockPathManager.getOsDirName()}/perfetto-gpu-counters$executableExtension"

    if (SherlockPathManager.isRunningFromSources()) {
      SherlockPathManager.resolvePathFromSourcesRoot(relativePath)
    } else {
      val path = SherlockPathManager.getPluginsPath()
      Path.of(path, "android-performance-analyzer/lib/perfetto-gpu-counters$executableExtension")
    }
  }

  /**
   * Runs the perfetto-gpu-counters binary on the given trace file to obtain the GPU counter
   * specs. Executes on the IO dispatcher by default.
   *
   * @param file The input file with the trace content.
   * @param dispatcher The coroutine dispatcher to run the binary on.
   * @return The list of GPU counter specs, one per counter id
   */
  suspend fun loadGpuCounterSpecs(
    file: File,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
  ): List<GpuCounterSpec> =
    withContext(dispatcher) {
      val tempOutputFile = File.createTempFile("gpu_counter_descriptor_", ".pb")
      val process =
        ProcessBuilder(
            GPU_COUNTERS_BINARY_PATH.toString(),
            "--input=${file.absolutePath}",
            "--output=${tempOutputFile.absolutePath}",
          )
          .redirectError(ProcessBuilder.Redirect.DISCARD)
          .start()
      val rawBytes: ByteArray =
        try {
          val exitCode = process.waitFor()
          // A failed run, or one that leaves no output or an empty file, yields an empty list
          // rather than an exception.
          if (exitCode != 0 || !tempOutputFile.exists() || tempOutputFile.length() == 0L) {
            return@withContext emptyList()
          }
          tempOutputFile.readBytes()
        } finally {
          // Runs on every exit path, including the early return, so no child process or temp
          // output is left behind.
          if (process.isAlive) process.destroyForcibly()
          tempOutputFile.delete()
        }
      // Bytes that do not parse as a descriptor also yield an empty list.
      return@withContext try {
        val descriptor = GpuCounterDescriptor.parseFrom(rawBytes)
        // When several specs share a counter id, only the first one is kept.
        descriptor.specsList.distinctBy { it.counterId }
      } catch (_: InvalidProtocolBufferException) {
        emptyList()
      } catch (_: IOException) {
        emptyList()
      }
    }

  /**
   * Runs the perfetto-gpu-counters binary on the given [InputStream] of the trace file to obtain
   * the GPU counter specs.
   */
  suspend fun loadGpuCounterSpecs(
    inputStream: InputStream,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
  ): List<GpuCounterSpec> =
    withContext(dispatcher) {
      val tempFile = Files.createTempFile("perfetto_gpu_counters_", ".pftrace")
      return@withContext try {
        // The temp file already exists once created, so without REPLACE_EXISTING the copy would
        // throw FileAlreadyExistsException.
        Files.copy(inputStream, tempFile, StandardCopyOption.REPLACE_EXISTING)
        // The trace copy is deleted only after this call returns, because the binary reads it by
        // path.
        loadGpuCounterSpecs(tempFile.toFile(), dispatcher)
      } finally {
        Files.deleteIfExists(tempFile)
      }
    }
}
