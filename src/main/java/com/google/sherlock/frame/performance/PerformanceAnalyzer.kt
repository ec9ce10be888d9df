/*
 * Wraps the benchmark package's trace analyses behind one interface. The suspend methods read a
 * Perfetto trace by file name and return render stages or samples. The plain methods turn a sample
 * list into statistics, so a caller first analyzes a trace and then processes the samples it got.
 * DefaultPerformanceAnalyzer forwards each call unchanged: the render-stage methods go through
 * PerfettoClientExecutor.run with RenderStagesUtils, and the analyzers receive the file name
 * directly.
 */
package com.google.sherlock.frame.performance

import com.android.tools.sherlock.common.perfetto.PerfettoClientExecutor
import com.google.sherlock.frame.benchmark.FrameGpuCountersAnalyzer
import com.google.sherlock.frame.benchmark.FrameGpuCountersStatisticsProcessor
import com.google.sherlock.frame.benchmark.FrameTimingAnalyzer
import com.google.sherlock.frame.benchmark.FrameTimingStatisticsProcessor
import com.google.sherlock.frame.benchmark.RenderStage
import com.google.sherlock.frame.benchmark.RenderStageTimeAnalyzer
import com.google.sherlock.frame.benchmark.RenderStageTimeStatisticsProcessor
import com.google.sherlock.frame.benchmark.RenderStagesUtils

/** The analyses [TimelinePanelModel] runs on benchmark traces (by file name) and on their samples. */
interface PerformanceAnalyzer {
  /**
   * Every render stage of the trace, in one flat list.
   */
  suspend fun getAllRenderStages(perfettoFilename: String): List<RenderStage>

  /**
   * The same stages grouped with one inner list per frame.
   */
  suspend fun getPerFrameRenderStages(perfettoFilename: String): List<List<RenderStage>>

  suspend fun analyzeFrameTiming(perfettoFilename: String): List<FrameTimingAnalyzer.Sample>

  /**
   * Not suspending: it works on samples that analyzeFrameTiming has already loaded.
   */
  fun processFrameTimingStats(samples: List<FrameTimingAnalyzer.Sample>): FrameTimingStatisticsProcessor.Result

  suspend fun analyzeRenderStageTime(perfettoFilename: String): List<RenderStageTimeAnalyzer.Sample>

  fun processRenderStageTimeStats(samples: List<RenderStageTimeAnalyzer.Sample>): RenderStageTimeStatisticsProcessor.Result

  suspend fun analyzeFrameGpuCounters(perfettoFilename: String): List<FrameGpuCountersAnalyzer.Sample>

  fun processFrameGpuCountersStats(samples: List<FrameGpuCountersAnalyzer.Sample>): FrameGpuCountersStatisticsProcessor.Result
}

/** The analyzers and statistics processors of the benchmark package. */
object DefaultPerformanceAnalyzer : PerformanceAnalyzer {
  /**
   * PerfettoClientExecutor.run passes a client and capture for the named trace to the lambda,
   * which hands both to RenderStagesUtils.
   */
  override suspend fun getAllRenderStages(perfettoFilename: String): List<RenderStage> =
    PerfettoClientExecutor.run(perfettoFilename) { client, capture -> RenderStagesUtils.getAllRenderStages(client, capture) }

  override suspend fun getPerFrameRenderStages(perfettoFilename: String): List<List<RenderStage>> =
    PerfettoClientExecutor.run(perfettoFilename) { client, capture -> RenderStagesUtils.getPerFrameRenderStages(client, capture) }

  /**
   * Unlike the render-stage methods, the analyzer takes the file name itself rather than a client.
   */
  override suspend fun analyzeFrameTiming(perfettoFilename: String): List<FrameTimingAnalyzer.Sample> =
    FrameTimingAnalyzer.analyze(perfettoFilename)

  /**
   * Plain delegation with no caching, so each call processes the samples again.
   */
  override fun processFrameTimingStats(samples: List<FrameTimingAnalyzer.Sample>): FrameTimingStatisticsProcessor.Result =
    FrameTimingStatisticsProcessor.process(samples)

  override suspend fun analyzeRenderStageTime(perfettoFilename: String): List<RenderStageTimeAnalyzer.Sample> =
    RenderStageTimeAnalyzer.analyze(perfettoFilename)

  override fun processRenderStageTimeStats(samples: List<RenderStageTimeAnalyzer.Sample>): RenderStageTimeStatisticsProcessor.Result =
    RenderStageTimeStatisticsProcessor.process(samples)

  override suspend fun analyzeFrameGpuCounters(perfettoFilename: String): List<FrameGpuCountersAnalyzer.Sample> =
    FrameGpuCountersAnalyzer.analyze(perfettoFilename)

  override fun processFrameGpuCountersStats(samples: List<FrameGpuCountersAnalyzer.Sample>): FrameGpuCountersStatisticsProcessor.Result =
    FrameGpuCountersStatisticsProcessor.process(samples)
}
