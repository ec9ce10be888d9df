/*
 * Extracts all render stages from a Perfetto trace, writes them as a pretty JSON list to the
 * result file, and returns the list.
 */
package com.google.sherlock.frame.performance

import com.google.sherlock.frame.benchmark.RenderStage
import java.io.File
import kotlinx.serialization.builtins.ListSerializer

// Analyze Timeline with results cached to specific file
internal suspend fun TimelinePanelModel.cacheTimeline(
        resultFileFullPath: File,
        perfettoFileFullPath: File,
): List<RenderStage> {
    val renderStages = performanceAnalyzer.getAllRenderStages(perfettoFileFullPath.absolutePath)
    // Uses the same shared prettyJson instance as the other cache writers.
    resultFileFullPath.writeText(
            TimelinePanelModel.prettyJson.encodeToString(ListSerializer(RenderStage.serializer()), renderStages)
    )
    return renderStages
}
