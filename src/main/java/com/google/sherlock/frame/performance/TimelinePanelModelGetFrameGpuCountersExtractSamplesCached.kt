package com.google.sherlock.frame.performance

import com.google.sherlock.frame.benchmark.FrameGpuCountersAnalyzer
import java.io.File
import kotlin.io.writeText
import kotlinx.serialization.builtins.ListSerializer

/**
 * Extracts GPU counter samples from [perfettoFile] and writes them as JSON to [resultFile].
 *
 * @param resultFile The file where the extracted [FrameGpuCountersAnalyzer.Sample] list will be written.
 * @param perfettoFile The Perfetto trace file.
 * @return The list of extracted [FrameGpuCountersAnalyzer.Sample] objects.
 */
private suspend fun TimelinePanelModel.getFrameGpuCountersExtractSamplesCached(
  resultFile: File,
  perfettoFile: File,
): List<FrameGpuCountersAnalyzer.Sample> {
  val samples: List<FrameGpuCountersAnalyzer.Sample> =
    performanceAnalyzer.analyzeFrameGpuCounters(perfettoFile.absolutePath)
  // The write comes before the return, so an I/O failure here propagates and the caller gets no
  // samples. Existing file content is replaced.
  resultFile.writeText(
    TimelinePanelModel.prettyJson.encodeToString(
      ListSerializer(FrameGpuCountersAnalyzer.Sample.serializer()),
      samples,
    )
  )
  return samples
}
