/*
 * Sets up a GFXR replay that dumps the resources of one draw call and brings them back to the
 * host. Before replay, PushConfigTask empties the device directory, writes the config there as
 * JSON and creates the output folder. The replay command line names the same config file and
 * output folder. After replay, retrieveDumpResourceResults pulls that folder into a per-draw-call
 * host directory. The companion's loaders later read that same host layout back.
 */
package com.google.sherlock.workflow.capture.recording.replay

import com.android.tools.profiler.tasks.frame.replay.GfxrReplayKind
import com.android.tools.profiler.tasks.frame.replay.GfxrReplayOptions
import com.android.tools.profiler.tasks.frame.replay.ReplayDevice
import com.android.tools.profiler.tasks.frame.replay.ReplayTask
import com.google.sherlock.frame.dump.DumpResourcesConfig
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/** Dumps all the resources active for a selected draw call, stored on device. */
data class DumpResources(
  private val drawCallApiEventId: Int,
  private val dumpResourcesConfig: DumpResourcesConfig,
) :
  GfxrReplayKind(
    name = "Dump Resources",
    debugLabel = "dump_resources",
    options =
      GfxrReplayOptions.ReplayAppOptions(
        commandLine =
          "--dump-resources ${TARGET_DIR_ON_DEVICE}/$TEMP_CONFIG_FILENAME --dump-resources-dir ${TARGET_DIR_ON_DEVICE}/$OUTPUT_DIR"
      ),
    tasks = listOf(PushConfigTask(dumpResourcesConfig)),
    retrieveResults = { localOutputDir, replayDevice, _ ->
      retrieveDumpResourceResults(
        localOutputDir,
        replayDevice,
        drawCallApiEventId,
      )
    },
  ) {

  // The delete must come before the pushes. Otherwise files left on the device by an earlier
  // replay would be pulled back with the new results.
  private class PushConfigTask(val dumpResourcesConfig: DumpResourcesConfig) : ReplayTask {
    private val logger = Logger.getInstance(javaClass)

    override val name: String = "Push DumpResources config"

    override fun toString() = name

    override suspend fun setupDevice(device: ReplayDevice) {
      // Recreate / clean out dump_resources directory on device
      device.connection.deleteDirectory(TARGET_DIR_ON_DEVICE)
      device.connection.makeDirectory("$TARGET_DIR_ON_DEVICE/$OUTPUT_DIR")

      // Save the config to a file
      val dumpResourcesConfigFileContent = json.encodeToString(dumpResourcesConfig)
      logger.info("DumpResources config:\n$dumpResourcesConfigFileContent")

      // The temp file is only a local staging copy for pushFile. The device path comes from
      // TEMP_CONFIG_FILENAME, not from this file's generated name.
      val dumpResourcesConfigFile = FileUtil.createTempFile(TEMP_CONFIG_FILENAME, "")
      Files.deleteIfExists(dumpResourcesConfigFile.toPath())
      dumpResourcesConfigFile.writeText(dumpResourcesConfigFileContent)

      // Push config to device
      device.connection.pushFile(
        dumpResourcesConfigFile.toPath(),
        "$TARGET_DIR_ON_DEVICE/$TEMP_CONFIG_FILENAME",
      )
    }
  }

  companion object {
    /**
     * These paths are shared by the command line, the push task and the pull. A change to one of
     * them applies to all three.
     */
    private const val TARGET_DIR_ON_DEVICE = "/sdcard/Download/sherlock-dump-resources"
    private const val TEMP_CONFIG_FILENAME = "sherlock_dump_resources_config.json"
    private const val OUTPUT_DIR = "out"

    private const val SHERLOCK_RESULT_DIR = "dumpresources"

    /**
     * Returns an empty DumpedResources when DumpedResources.load yields null, so callers never
     * receive null.
     */
    suspend fun loadDumpedResources(
      baseDir: File,
      apiEventId: Int,
      ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    ): DumpedResources =
      withContext(ioDispatcher) {
        // Results of a draw call live in <baseDir>/dumpresources/<apiEventId>
        DumpedResources.load(baseDir.resolve(SHERLOCK_RESULT_DIR).resolve(apiEventId.toString())) ?: DumpedResources(listOf())
      }

    /**
     * Returns an empty set when the dumpresources folder is missing, because listFiles then
     * returns null. Plain files and non-numeric names are skipped.
     */
    suspend fun getStoredDrawCallApiEvents(
      baseDir: File,
      ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    ): Set<Int> =
      withContext(ioDispatcher) {
        // Each stored draw call has a directory named after its API event id
        baseDir
          .resolve(SHERLOCK_RESULT_DIR)
          .listFiles()
          ?.filter { it.isDirectory }
          ?.mapNotNull { it.name.toIntOrNull() }
          ?.toSet() ?: emptySet()
      }

    private suspend fun retrieveDumpResourceResults(
      localOutputDir: File,
      device: ReplayDevice,
      drawCallApiEventId: Int,
    ): File {
      // Results go beside localOutputDir, not inside it. For example, /w/run/replay with id 42
      // becomes /w/run/dumpresources/42.
      val targetDir = localOutputDir.parentFile.toPath().resolve(SHERLOCK_RESULT_DIR)
      val dumpResourcesDir = targetDir.resolve(drawCallApiEventId.toString())
      // Clears results of an earlier replay of the same draw call so old and new dumps don't mix.
      dumpResourcesDir.toFile().deleteRecursively()

      Files.createDirectories(dumpResourcesDir)
      device.connection.pullDirectory("$TARGET_DIR_ON_DEVICE/$OUTPUT_DIR", dumpResourcesDir)

      return dumpResourcesDir.toFile()
    }

    /**
     * Pretty printing keeps the logged config readable. PushConfigTask uses this instance to
     * encode the file it pushes.
     */
    private val json = Json { prettyPrint = true }
  }
}
