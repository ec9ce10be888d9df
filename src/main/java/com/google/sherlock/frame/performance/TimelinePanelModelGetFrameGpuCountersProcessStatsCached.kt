package com.google.sherlock.frame.performance

import com.google.sherlock.frame.benchmark.FrameGpuCountersAnalyzer
import com.google.sherlock.frame.benchmark.FrameGpuCountersStatisticsProcessor
import java.io.File
import kotlin.io.writeText

/**
 * Processes GPU counter samples into statistics and writes them as JSON to [resultFile].
 *
 * @param resultFile The file where the computed [FrameGpuCountersStatisticsProcessor.Result] will be written.
 * @param samples List of [FrameGpuCountersAnalyzer.Sample] to process.
 * @return The computed statistics [FrameGpuCountersStatisticsProcessor.Result].
 */
private suspend fun TimelinePanelModel.getFrameGpuCountersProcessStatsCached(
  resultFile: File,
  samples: List<FrameGpuCountersAnalyzer.Sample>,
): FrameGpuCountersStatisticsProcessor.Result {
  val result: FrameGpuCountersStatisticsProcessor.Result =
    performanceAnalyzer.processFrameGpuCountersStats(samples)
  // The whole Result is written as one JSON object, replacing the file's content; if writing
  // throws, the computed statistics never reach the caller.
  resultFile.writeText(
    TimelinePanelModel.prettyJson.encodeToString(
      FrameGpuCountersStatisticsProcessor.Result.serializer(),
      result,
    )
  )
  return result
}
