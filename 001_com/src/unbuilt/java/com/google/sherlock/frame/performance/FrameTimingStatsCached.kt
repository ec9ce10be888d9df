package com.google.sherlock.frame.performance

import com.google.sherlock.frame.benchmark.FrameTimingStatisticsProcessor
import java.io.File

// Process frame timing stats with results cached to specific file
internal suspend fun TimelinePanelModel.cacheFrameTimingStats(
        resultFileFullPath: File,
        frameTimingSamples: List<FrameTimingStatisticsProcessor.Sample>,
): FrameTimingStatisticsProcessor.Result {
    val frameTimingStatsResult =
            performanceAnalyzer.processFrameTimingStats(frameTimingSamples)
    // writeText overwrites any existing file with UTF-8 JSON; if writing throws, the computed
    // result is lost and never returned.
    resultFileFullPath.writeText(
            prettyJson.encodeToString(
                    FrameTimingStatisticsProcessor.Result.serializer(),
                    frameTimingStatsResult
            )
    )
    return frameTimingStatsResult
}
