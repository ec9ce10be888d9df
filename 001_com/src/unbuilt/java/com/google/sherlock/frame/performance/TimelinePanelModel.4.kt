package com.google.sherlock.frame.performance

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.decodeToImageBitmap
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.benchmark.FrameGpuCounters
import com.google.sherlock.frame.benchmark.FrameTimingStatisticsProcessor
import com.google.sherlock.frame.benchmark.RenderStageTimeStatisticsProcessor
import com.google.sherlock.frame.benchmark.report.BenchmarkReportBuilder
import com.google.sherlock.frame.benchmark.report.DeviceInformationReport
import com.google.sherlock.frame.benchmark.report.FrameGpuCountersReport
import com.google.sherlock.frame.benchmark.report.FrameTimingReport
import com.google.sherlock.frame.benchmark.report.RenderStagesTimingReport
import com.google.sherlock.workflow.capture.recording.replay.GfxrReplayKind
import com.intellij.openapi.util.io.FileUtil
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class TimelinePanelModel(private val dispatcher: CoroutineDispatcher,) : BaseModel {

  class CacheMissException : Exception("Task cache miss")

  private val _frameTimingStats = MutableStateFlow(FrameTimingStatisticsProcessor.Result())
  private val _frameGpuCounters = MutableStateFlow(emptyList<FrameGpuCounters.GpuCounter>())
  private val _renderStageTimingStats = MutableStateFlow(RenderStageTimeStatisticsProcessor.Result())
  private val _screenshotImage = MutableStateFlow<ImageBitmap?>(null)

  // Reuses a non-empty cached artifact; otherwise replays the capture on the device to produce it.
  private suspend fun captureReplayArtifact(
    replayKind: GfxrReplayKind,
    targetFile: File,
    status: TaskStatus,
    strategy: ExecutionStrategy,
    stepLabel: String,
  ): File {
    /**
     * A zero-length file counts as missing, so an empty leftover from an interrupted write
     * triggers a fresh replay instead of being returned.
     */
    if (targetFile.exists() && targetFile.length() != 0L) {
      return targetFile
    }
    /**
     * CACHE_ONLY never touches the device. Without a usable cached file it fails with
     * CacheMissException.
     */
    if (strategy == ExecutionStrategy.CACHE_ONLY) {
      throw CacheMissException()
    }
    /**
     * The device is prepared only after the cache checks, so a cache hit needs no connected
     * device.
     */
    val device = status.step("Preparing device") { getDevice() }
    status.step(stepLabel) {
      captureReplayArtifactBlock(this, targetFile, replayKind, device)
    }
    return targetFile
  }

  suspend fun getFrameScreenshot(status: TaskStatus, strategy: ExecutionStrategy) {
    val targetFile = File(getBenchmarkCacheDir(), "frameScreenshot.png")

    // Deleting the file forces the size check to fail and the capture to replay. Clearing the
    // image stops a stale screenshot from showing while the new one is produced or if it fails.
    if (strategy == ExecutionStrategy.DELETE_CACHE) {
      FileUtil.delete(targetFile)
      _screenshotImage.value = null
    }

    val replayKind = GfxrReplayKind.FrameScreenshot
    val file = captureReplayArtifact(
      replayKind = replayKind,
      targetFile = targetFile,
      status = status,
      strategy = strategy,
      stepLabel = "Capturing screenshot"
    )

    _screenshotImage.value = try {
      file.readBytes().decodeToImageBitmap()
    } catch (e: Exception) {
      throw Exception("Failed to decode screenshot")
    }
  }

  suspend fun captureRenderDocTrace(status: TaskStatus, strategy: ExecutionStrategy) {
    executeFileExport("Export to RenderDoc", "rdc", strategy) { targetFile ->
      captureReplayArtifact(
        replayKind = GfxrReplayKind.RenderDoc,
        targetFile = targetFile,
        status = status,
        strategy = strategy,
        stepLabel = "Exporting RenderDoc trace"
      )
    }
  }

  private suspend fun exportBenchmarkReport(strategy: ExecutionStrategy = ExecutionStrategy.DELETE_CACHE) {
    // The report is built from the current flow values, which are the empty defaults if no
    // statistics were loaded.
    executeFileExport("Export Benchmark Results", "md", strategy) { targetFile ->
      val reportBuilder = BenchmarkReportBuilder()
        .addReport(DeviceInformationReport(getCaptureInfo()))
        .addReport(FrameTimingReport(_frameTimingStats.value))
        .addReport(RenderStagesTimingReport(_renderStageTimingStats.value))
        .addReport(FrameGpuCountersReport(_frameGpuCounters.value))

      val report = reportBuilder.build()

      // The file write runs on the injected dispatcher rather than on the caller's context.
      withContext(dispatcher) {
        targetFile.writeText(report)
      }
    }
  }

}
