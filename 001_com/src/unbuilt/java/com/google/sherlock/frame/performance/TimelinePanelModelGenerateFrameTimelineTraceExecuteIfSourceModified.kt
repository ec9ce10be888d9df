package com.google.sherlock.frame.performance

import com.google.sherlock.frame.benchmark.RenderStage
import com.google.sherlock.frame.perfetto.PerfettoCropper
import com.intellij.openapi.util.io.FileUtil
import java.io.File

private class TimelinePanelModelGenerateFrameTimelineTraceExecuteIfSourceModified(
  private val resultFile: File,
  private val model: TimelinePanelModel,
  private val perfettoFile: File,
  private val status: TaskStatus,
  private val strategy: ExecutionStrategy,
  private val filteredPerfettoFile: File,
) {
  suspend operator fun invoke() {
    val samplesFile = model.artifactFile(perfettoFile, "_samples.json")

    val renderStages: List<List<RenderStage>> = run {
      // The cached samples are reused only if the file is non-empty and no older than the trace,
      // so re-recording the trace forces a fresh analysis.
      if (samplesFile.exists() && samplesFile.length() > 0 &&
        samplesFile.lastModified() >= perfettoFile.lastModified()
      ) {
        try {
          return@run TimelinePanelModel
            .prettyJson
            .decodeFromString<List<List<RenderStage>>>(samplesFile.readText())
        } catch (e: IllegalArgumentException) {
          // An undecodable cache is deleted and the code falls through, so the samples are
          // rebuilt, or CACHE_ONLY throws.
          TimelinePanelModel.LOG.warn("Failed to decode cached JSON file ${samplesFile.name}, invalidating cache", e)
          FileUtil.delete(samplesFile)
        }
      }

      // CACHE_ONLY never runs the analyzer: a missing, stale or corrupt cache ends here.
      if (strategy == ExecutionStrategy.CACHE_ONLY) {
        throw TimelinePanelModel.CacheMissException()
      }

      return@run status.step("Filtering trace") {
        val stages = model.performanceAnalyzer.getPerFrameRenderStages(perfettoFile.absolutePath)
        // The cache is written before returning, so the next call can skip the analysis.
        samplesFile.writeText(
          TimelinePanelModel.prettyJson.encodeToString<List<List<RenderStage>>>(stages)
        )
        stages
      }
    }

    val targetFrame = TimelinePanelModel.selectTimelineTargetFrame(renderStages)
    val allParts = targetFrame?.flatMap { it.parts }.orEmpty()

    if (allParts.isEmpty()) {
      throw IllegalStateException("No frames identified in trace")
    }

    val startNs = allParts.minOf { it.startNs }
    // The window ends at the latest part end, e.g. a part with start 100 and duration 50 ends at
    // 150.
    val endNs = allParts.maxOf { it.startNs + it.durationNs }

    PerfettoCropper.splitGpuFrameTimeline(
      perfettoFile,
      filteredPerfettoFile,
      startNs,
      endNs,
      model.dispatcher,
    )

    if (!resultFile.exists() || resultFile.length() == 0L) {
      throw Exception("Result file is empty or missing: ${resultFile.name}")
    }
  }
}
