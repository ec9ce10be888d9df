package com.google.sherlock.frame.performance

import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.benchmark.FrameTimingAnalyzer
import com.google.sherlock.frame.benchmark.FrameTimingStatisticsProcessor
import com.google.sherlock.workflow.capture.recording.replay.benchmarking.BenchmarkReplayKind
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json

// Frame-timing retrieval: reads cached samples and statistics from JSON files, or recomputes
// them from a captured Perfetto trace when the cache is missing or stale.
class TimelinePanelModel : BaseModel {

  private val _frameTimingStats = MutableStateFlow<FrameTimingStatisticsProcessor.Result?>(null)

  class CacheMissException : Exception("Task cache miss")

  suspend fun getFrameTiming(status: TaskStatus, strategy: ExecutionStrategy) {
    if (strategy == ExecutionStrategy.DELETE_CACHE) {
      deleteBenchmarkArtifacts(status.taskKind)
      // Clears the published stats so a stale result is not shown while the data is rebuilt.
      _frameTimingStats.value = null
    }

    val kind: BenchmarkReplayKind = BenchmarkReplayKind.BenchmarkFrameTiming
    val perfettoFile = captureBenchmarkPerfetto(kind, status, strategy)

    val samplesFile = artifactFile(perfettoFile, "_samples.json")
    val samples = samplesFile.cachedResult<List<FrameTimingAnalyzer.Sample>>(perfettoFile, strategy) {
      status.step("Extracting samples") { extractSamples(samplesFile, perfettoFile) }
    }

    val statsFile = artifactFile(perfettoFile, "_stats.json")
    // Stats depend on the samples file, not the trace, so re-extracting samples also invalidates
    // the statistics.
    val stats = statsFile.cachedResult<FrameTimingStatisticsProcessor.Result>(samplesFile, strategy) {
      status.step("Calculating statistics") { processStats(statsFile, samples) }
    }

    _frameTimingStats.value = stats
  }

  /**
   * Returns cached data if it exists and is up-to-date relative to [trigger].
   *
   * If cache is invalid, then recompute data if possible, otherwise throw.
   */
  private inline fun <reified T> File.cachedResult(
      trigger: File,
      strategy: ExecutionStrategy,
      fallback: () -> T,
  ): T {
    // A cache file is used only if it is non-empty and not older than its trigger; equal
    // timestamps count as fresh.
    if (exists() && length() > 0 && lastModified() >= trigger.lastModified()) {
      try {
        return prettyJson.decodeFromString(readText())
      } catch (e: IllegalArgumentException) {
        LOG.warn("Failed to decode cached JSON file $name, invalidating cache", e)
        FileUtil.delete(this)
      }
    }
    if (strategy == ExecutionStrategy.CACHE_ONLY) {
      throw CacheMissException()
    }
    return fallback()
  }

  companion object {
    val LOG = Logger.getInstance(TimelinePanelModel::class.java)

    /** Used for reading/writing JSON artifacts to disk. */
    internal val prettyJson = Json {
      // Extra fields in a cached file are skipped instead of failing decoding.
      ignoreUnknownKeys = true
      prettyPrint = true
    }
  }
}
