/*
 * Analyzes render stage timing in a Perfetto trace, stores the samples as a pretty JSON list in
 * the result file, and returns them.
 */
package com.google.sherlock.frame.performance

import com.google.sherlock.frame.benchmark.RenderStageTimeAnalyzer
import java.io.File
import kotlinx.serialization.builtins.ListSerializer

// Analyze render stage time with results cached to specific file
internal suspend fun TimelinePanelModel.cacheRenderStageSamples(
        resultFileFullPath: File,
        perfettoFileFullPath: File,
): List<RenderStageTimeAnalyzer.Sample> {
    // The analyzer is given the trace's absolute path as a string, not the File.
    val renderStageSamples =
            performanceAnalyzer.analyzeRenderStageTime(perfettoFileFullPath.absolutePath)
    // writeText replaces any existing file content; if the write throws, the samples are never
    // returned.
    resultFileFullPath.writeText(
            TimelinePanelModel.prettyJson.encodeToString(
                    ListSerializer(RenderStageTimeAnalyzer.Sample.serializer()),
                    renderStageSamples
            )
    )
    return renderStageSamples
}
