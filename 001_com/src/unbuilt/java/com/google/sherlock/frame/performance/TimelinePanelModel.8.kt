package com.google.sherlock.frame.performance

import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.benchmark.RenderStageTimeAnalyzer
import com.google.sherlock.frame.benchmark.RenderStageTimeStatisticsProcessor
import com.google.sherlock.workflow.capture.recording.replay.benchmarking.BenchmarkReplayKind
import com.intellij.openapi.util.io.FileUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

// Render stage timing flow: clears cached artifacts when asked, captures a trace, then reads or
// rebuilds the cached samples and statistics and publishes the statistics.
// Members used here but declared with the rest of the class:
//   private fun deleteBenchmarkArtifacts(taskKind: TaskKind)
//   private suspend fun captureBenchmarkPerfetto(replayKind: BenchmarkReplayKind, status: TaskStatus, strategy: ExecutionStrategy): File
//   internal fun artifactFile(perfettoFile: File, suffix: String): File
//   companion object Companion, holding LOG and prettyJson
class TimelinePanelModel :
  BaseModel {

  suspend fun getRenderStageTiming(
    status: TaskStatus,
    strategy: ExecutionStrategy,
  ) {
    if (strategy == ExecutionStrategy.DELETE_CACHE) {
      this.deleteBenchmarkArtifacts(status.taskKind)
      // Cleared first so old statistics are not shown if the capture or any later step throws.
      this._renderStageTimingStats.value = null
    }

    val replayKind: BenchmarkReplayKind = BenchmarkReplayKind.BenchmarkRenderPassTiming
    val perfettoFile = this.captureBenchmarkPerfetto(replayKind,
                                                     status,
                                                     strategy)

    val samplesFile = this.artifactFile(perfettoFile, "_samples.json")
    val samples: List<RenderStageTimeAnalyzer.Sample> = run {
      // A cached result is used only when it is not older than its source file.
      if (samplesFile.exists() && samplesFile.length() > 0 &&
          samplesFile.lastModified() >= perfettoFile.lastModified()) {
        try {
          return@run prettyJson.decodeFromString<List<RenderStageTimeAnalyzer.Sample>>(samplesFile.readText())
        }
        catch (e: IllegalArgumentException) {
          LOG.warn("Failed to decode cached JSON file ${samplesFile.name}, " +
                   "invalidating cache", e)
          // A cache file that fails to decode is removed and rebuilt; under CACHE_ONLY this ends
          // in CacheMissException. Read errors other than decoding are not caught.
          FileUtil.delete(samplesFile)
        }
      }
      // CACHE_ONLY never extracts: a missing, empty, stale or undecodable cache fails here.
      if (strategy == ExecutionStrategy.CACHE_ONLY) {
        throw CacheMissException()
      }

      status.step("Extracting samples") {
        val extracted = this@TimelinePanelModel.extractSamples(perfettoFile)
        // Written before returning so its modification time is not older than the trace, and the
        // next run can reuse it.
        samplesFile.writeText(prettyJson.encodeToString(extracted))
        extracted
      }
    }
    val statisticsFile = this.artifactFile(perfettoFile, "_stats.json")
    val statistics: RenderStageTimeStatisticsProcessor.Result = run {
      if (statisticsFile.exists() && statisticsFile.length() > 0 &&
          statisticsFile.lastModified() >= samplesFile.lastModified()) {
        try {
          return@run prettyJson.decodeFromString<RenderStageTimeStatisticsProcessor.Result>(statisticsFile.readText())
        }
        catch (e: IllegalArgumentException) {
          LOG.warn("Failed to decode cached JSON file ${statisticsFile.name}, " +
                   "invalidating cache", e)
          FileUtil.delete(statisticsFile)
        }
      }
      if (strategy == ExecutionStrategy.CACHE_ONLY) {
        throw CacheMissException()
      }

      status.step("Calculating statistics") {
        val processed = this@TimelinePanelModel.processStats(samples)
        statisticsFile.writeText(prettyJson.encodeToString(processed))
        processed
      }
    }
    // Published only after both stages succeed. An exception leaves the previous value.
    this._renderStageTimingStats.value = statistics
  }

  class CacheMissException : Exception("Task cache miss")

  private val _renderStageTimingStats =
    MutableStateFlow<RenderStageTimeStatisticsProcessor.Result?>(null)
}
