/*
 * Computes render stage timing statistics from a sample list, such as the one
 * cacheRenderStageSamples returns, saves the result as pretty JSON in the given file, and returns
 * it.
 */
package com.google.sherlock.frame.performance

import com.google.sherlock.frame.benchmark.RenderStageTimeAnalyzer
import com.google.sherlock.frame.benchmark.RenderStageTimeStatisticsProcessor
import java.io.File

// Process render stage time stats with results cached to specific file
internal suspend fun TimelinePanelModel.cacheRenderStageStats(
        resultFileFullPath: File,
        renderStageSamples: List<RenderStageTimeAnalyzer.Sample>,
): RenderStageTimeStatisticsProcessor.Result {
    val renderStageStatsResult = performanceAnalyzer.processRenderStageTimeStats(renderStageSamples)
    // Any existing file content is replaced; a write failure propagates, so nothing is returned.
    resultFileFullPath.writeText(
            TimelinePanelModel.prettyJson.encodeToString(
                    RenderStageTimeStatisticsProcessor.Result.serializer(),
                    renderStageStatsResult
            )
    )
    return renderStageStatsResult
}
