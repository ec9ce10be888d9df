package com.google.sherlock.frame.performance

import com.google.sherlock.frame.benchmark.FrameTimingAnalyzer
import java.io.File
import kotlin.io.writeText
import kotlinx.serialization.builtins.ListSerializer

/**
 * Extracts frame timing samples from [perfettoFile] and writes them as JSON to [resultFile].
 *
 * @param resultFile The file where the extracted [FrameTimingAnalyzer.Sample] list will be written.
 * @param perfettoFile The Perfetto trace file.
 * @return The list of extracted [FrameTimingAnalyzer.Sample] objects.
 */
private suspend fun TimelinePanelModel.getFrameTimingExtractSamplesCached(
  resultFile: File,
  perfettoFile: File,
): List<FrameTimingAnalyzer.Sample> {
  val samples: List<FrameTimingAnalyzer.Sample> =
    performanceAnalyzer.analyzeFrameTiming(perfettoFile.absolutePath)

  // An empty sample list is still written, as [], so the file exists after every successful
  // extraction; existing content is overwritten.
  resultFile.writeText(
    TimelinePanelModel.prettyJson.encodeToString(
      ListSerializer(FrameTimingAnalyzer.Sample.serializer()),
      samples,
    )
  )
  return samples
}
