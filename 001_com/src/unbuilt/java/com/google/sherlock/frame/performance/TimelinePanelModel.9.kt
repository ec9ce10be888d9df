package com.google.sherlock.frame.performance

import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.benchmark.FrameGpuCounters
import com.google.sherlock.frame.benchmark.FrameGpuCountersAnalyzer
import com.google.sherlock.frame.benchmark.FrameGpuCountersStatisticsProcessor
import com.google.sherlock.workflow.capture.recording.replay.benchmarking.BenchmarkReplayKind
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.io.FileUtil
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class TimelinePanelModel : BaseModel {
  companion object {

    internal val LOG = logger<TimelinePanelModel>()

    internal val prettyJson: Json = Json { prettyPrint = true }

  }

  private val _frameGpuCounters =
    MutableStateFlow<List<FrameGpuCounters.GpuCounter>>(emptyList())

  class CacheMissException : Exception("Task cache miss")

  suspend fun getFrameGpuCounters(status: TaskStatus, strategy: ExecutionStrategy) {
    if (strategy == ExecutionStrategy.DELETE_CACHE) {
      deleteBenchmarkArtifacts(status.taskKind) // Remove artifacts related to current task.
      // Cleared together with the deleted artifacts so observers do not keep showing counters from
      // files that no longer exist.
      _frameGpuCounters.value = emptyList()
    }
    val perfettoFile = captureBenchmarkPerfetto(BenchmarkReplayKind.BenchmarkFrameGpuCounters, status, strategy)

    // Samples step: a cached result is reused only if it is non-empty and not older than its source.
    val samplesFile = artifactFile(perfettoFile, "_samples.json")
    var cachedSamples: List<FrameGpuCountersAnalyzer.Sample>? = null
    // A cached stage is used only if its file is at least as new as the file it was derived from.
    // Rewriting samples therefore invalidates stats, and rewriting stats invalidates the final
    // counters.
    if (samplesFile.exists() &&
      samplesFile.length() > 0L &&
      samplesFile.lastModified() >= perfettoFile.lastModified()
    ) {
      try {
        cachedSamples = prettyJson.decodeFromString(
          ListSerializer(FrameGpuCountersAnalyzer.Sample.serializer()), samplesFile.readText()
        )
      } catch (e: IllegalArgumentException) {
        LOG.warn("Failed to decode cached JSON file ${samplesFile.name}, invalidating cache", e)
        FileUtil.delete(samplesFile)
      }
    }
    val samples = cachedSamples ?: run {
      // CACHE_ONLY never computes anything. A missing, empty, stale or unreadable artifact ends
      // the call with CacheMissException, and the published counters are left unchanged.
      if (strategy == ExecutionStrategy.CACHE_ONLY) {
        throw CacheMissException()
      }
      status.step("Extracting samples") {
        val extracted = FrameGpuCountersAnalyzer.extractSamples(perfettoFile)
        // Written after extraction, so its modification time is not older than the perfetto
        // file's, and the next run accepts it.
        samplesFile.writeText(
          prettyJson.encodeToString(ListSerializer(FrameGpuCountersAnalyzer.Sample.serializer()), extracted)
        )
        extracted
      }
    }

    // Statistics step
    val statsFile = artifactFile(perfettoFile, "_stats.json")
    var cachedStats: FrameGpuCountersStatisticsProcessor.Result? = null
    if (statsFile.exists() &&
      statsFile.length() > 0L &&
      statsFile.lastModified() >= samplesFile.lastModified()
    ) {
      try {
        cachedStats = prettyJson.decodeFromString(
          FrameGpuCountersStatisticsProcessor.Result.serializer(), statsFile.readText()
        )
      } catch (exception: IllegalArgumentException) {
        LOG.warn("Failed to decode cached JSON file ${statsFile.name}, invalidating cache", exception)
        FileUtil.delete(statsFile)
      }
    }
    val stats = cachedStats ?: run {
      if (strategy == ExecutionStrategy.CACHE_ONLY) {
        throw CacheMissException()
      }
      status.step("Calculating statistics") {
        val processed = FrameGpuCountersStatisticsProcessor.process(samples)
        statsFile.writeText(
          prettyJson.encodeToString(FrameGpuCountersStatisticsProcessor.Result.serializer(), processed)
        )
        processed
      }
    }

    // Counters step
    val flow = _frameGpuCounters
    val finalFile = artifactFile(perfettoFile, "_final.json")
    var cachedCounters: List<FrameGpuCounters.GpuCounter>? = null
    if (finalFile.exists() &&
      finalFile.length() > 0L &&
      finalFile.lastModified() >= statsFile.lastModified()
    ) {
      try {
        cachedCounters = prettyJson.decodeFromString(
          ListSerializer(FrameGpuCounters.GpuCounter.serializer()), finalFile.readText()
        )
      } catch (e: IllegalArgumentException) {
        LOG.warn("Failed to decode cached JSON file ${finalFile.name}, invalidating cache", e)
        FileUtil.delete(finalFile)
      }
    }
    val counters = cachedCounters ?: run {
      if (strategy == ExecutionStrategy.CACHE_ONLY) {
        throw CacheMissException()
      }
      status.step("Building counters") {
        // Building reads the perfetto trace again alongside the stats, not just the stats.
        val built = FrameGpuCounters.buildCounters(perfettoFile, stats)
        finalFile.writeText(
          prettyJson.encodeToString(ListSerializer(FrameGpuCounters.GpuCounter.serializer()), built)
        )
        built
      }
    }
    // Published only after all three steps succeed. An exception in any step leaves the previous
    // value in place.
    flow.value = counters
  }

  suspend fun getRenderStageGpuCounters(status: TaskStatus, strategy: ExecutionStrategy) {
    if (strategy == ExecutionStrategy.DELETE_CACHE) {
      deleteBenchmarkArtifacts(status.taskKind) // Remove artifacts related to current task.
    }
    captureBenchmarkPerfetto(BenchmarkReplayKind.BenchmarkRenderPassGpuCounters, status, strategy)
  }

  /** Returns the file next to [perfettoFile] named after it without extension, plus [suffix]. */
  internal fun artifactFile(perfettoFile: File, suffix: String): File =
    File(perfettoFile.parentFile, perfettoFile.nameWithoutExtension + suffix)
}
