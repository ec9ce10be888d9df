/*
 * Same steps as cacheTimeline: it calls getAllRenderStages on the trace, overwrites the result
 * file with the pretty JSON list, and returns the stages.
 */
package com.google.sherlock.frame.performance

import com.google.sherlock.frame.benchmark.RenderStage
import java.io.File
import kotlinx.serialization.builtins.ListSerializer

// Analyze TimelineSequential with results cached to specific file
internal suspend fun TimelinePanelModel.cacheTimelineSequential(
    resultFileFullPath: File,
    perfettoFileFullPath: File,
  ): List<RenderStage> {
    val renderStages =
        performanceAnalyzer.getAllRenderStages(perfettoFileFullPath.absolutePath)
    resultFileFullPath.writeText(
      TimelinePanelModel.prettyJson.encodeToString(ListSerializer(RenderStage.serializer()), renderStages)
    )
    // The list is returned in the analyzer's order, the same order written to the file.
    return renderStages
  }
