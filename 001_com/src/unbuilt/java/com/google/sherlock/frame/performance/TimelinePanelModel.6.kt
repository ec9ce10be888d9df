package com.google.sherlock.frame.performance

import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.benchmark.RenderStage
import com.google.sherlock.workflow.capture.recording.replay.benchmarking.BenchmarkReplayKind
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow

class TimelinePanelModel : BaseModel {

  private val _timelinePerfettoFile = MutableStateFlow<VirtualFile?>(null)
  private val _timelineSequentialPerfettoFile = MutableStateFlow<VirtualFile?>(null)
  /**
   * Volatile because the list is replaced whole and may be read from other threads.
   */
  @Volatile var timelineRenderStages: List<RenderStage> = emptyList()
    private set
  @Volatile var timelineSequentialRenderStages: List<RenderStage> = emptyList()
    private set

  class CacheMissException : Exception("Task cache miss")

  suspend fun getTimeline(status: TaskStatus, strategy: ExecutionStrategy) {
    /**
     * DELETE_CACHE clears the published file and stages before regenerating, so a failure later in
     * this call leaves nothing from the old run visible.
     */
    if (strategy == ExecutionStrategy.DELETE_CACHE) {
      deleteBenchmarkArtifacts(status.taskKind)
      _timelinePerfettoFile.value = null
      timelineRenderStages = emptyList()
    }
    val perfettoFile =
      captureBenchmarkPerfetto(BenchmarkReplayKind.BenchmarkTimeline, status, strategy)
    val traceFile = generateFrameTimelineTrace(perfettoFile, status, strategy)
    val samplesFile = artifactFile(traceFile, "_samples.json")

    // Reuse the cached samples only when they are newer than the trace they were extracted from.
    val cachedData =
      if (
        samplesFile.exists() &&
          samplesFile.length() > 0 &&
          samplesFile.lastModified() >= traceFile.lastModified()
      ) {
        try {
          prettyJson.decodeFromString<List<RenderStage>>(samplesFile.readText())
        } catch (e: IllegalArgumentException) {
          LOG.warn("Failed to decode cached JSON file ${samplesFile.name}, invalidating cache", e)
          // Deleting the unreadable samples file means the next non-cache-only run extracts again
          // rather than failing to decode it again.
          FileUtil.delete(samplesFile)
          null
        }
      } else {
        null
      }

    val timelineSamples =
      cachedData
        ?: if (strategy == ExecutionStrategy.CACHE_ONLY) {
          // With CACHE_ONLY, missing, empty, stale or undecodable samples fail the task here
          // instead of running the extraction.
          throw CacheMissException()
        } else {
          status.step("Filtering trace") {
            val renderStages = extractRenderStages(traceFile)
            // Written after the trace exists, so its timestamp passes the freshness check on the
            // next call.
            samplesFile.writeText(prettyJson.encodeToString(renderStages))
            renderStages
          }
        }
    /**
     * Stages are assigned before the file is published, so a collector reacting to the new file
     * reads stages from this run.
     */
    timelineRenderStages = timelineSamples
    /**
     * Refreshing makes the VFS see a trace written outside it; the result is null if the file
     * cannot be found.
     */
    _timelinePerfettoFile.value = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(traceFile)
  }

  /**
   * Same flow as getTimeline, using the sequential replay kind and its own file and stages.
   */
  suspend fun getTimelineSequential(status: TaskStatus, strategy: ExecutionStrategy) {
    if (strategy == ExecutionStrategy.DELETE_CACHE) {
      deleteBenchmarkArtifacts(status.taskKind)
      _timelineSequentialPerfettoFile.value = null
      timelineSequentialRenderStages = emptyList()
    }
    val perfettoFile =
      captureBenchmarkPerfetto(BenchmarkReplayKind.BenchmarkTimelineSequential, status, strategy)
    val traceFile = generateFrameTimelineTrace(perfettoFile, status, strategy)
    val samplesFile = artifactFile(traceFile, "_samples.json")

    // Reuse the cached samples only when they are newer than the trace they were extracted from.
    val cachedData =
      if (
        samplesFile.exists() &&
          samplesFile.length() > 0 &&
          samplesFile.lastModified() >= traceFile.lastModified()
      ) {
        try {
          prettyJson.decodeFromString<List<RenderStage>>(samplesFile.readText())
        } catch (e: IllegalArgumentException) {
          LOG.warn("Failed to decode cached JSON file ${samplesFile.name}, invalidating cache", e)
          FileUtil.delete(samplesFile)
          null
        }
      } else {
        null
      }

    val timelineSamples =
      cachedData
        ?: if (strategy == ExecutionStrategy.CACHE_ONLY) {
          throw CacheMissException()
        } else {
          status.step("Filtering trace") {
            val renderStages = extractRenderStages(traceFile)
            samplesFile.writeText(prettyJson.encodeToString(renderStages))
            renderStages
          }
        }
    timelineSequentialRenderStages = timelineSamples
    _timelineSequentialPerfettoFile.value =
      LocalFileSystem.getInstance().refreshAndFindFileByIoFile(traceFile)
  }

}
