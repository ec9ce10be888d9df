/*
 * Exercises TimelinePanelModel on a fixture whose benchmark directory already holds written
 * traces. Each test builds a model, which starts collecting the five default task kinds on its
 * own. awaitIdle then waits until all five have statuses and nothing is collecting or in progress.
 * A getter is then called with USE_CACHE_IF_AVAILABLE, and its statistics are checked against
 * values recomputed from writeTrace's layout. Other tests cover reopening with cached or corrupted
 * statistics, cancelling and rerunning failed tasks, and collecting again after a rerun that had
 * nothing to do.
 */
package com.google.sherlock.frame.performance

import com.android.tools.profiler.tasks.frame.replay.TaskKind
import com.google.sherlock.common.CombinedProgressState.ProgressState
import com.google.sherlock.frame.benchmark.RenderStageType
import com.google.sherlock.frame.performance.BenchmarkFixture.Companion.MS
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.math.sqrt
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Test

/** The Performance tab's task collection and statistics on stand-in benchmark traces of the vkcube capture. */
class TimelinePanelModelTest {
  /**
   * The kinds a model collects on its own; awaitIdle compares the status keys against this set.
   */
  private val defaultTasks = listOf(TaskKind.TIMELINE, TaskKind.FRAME_TIMING, TaskKind.FRAME_GPU_COUNTERS, TaskKind.RENDER_PASS_TIMING, TaskKind.SCREENSHOT)

  /** Waits until the collection the model started on its own is over. */
  private suspend fun TimelinePanelModel.awaitIdle() = withTimeout(20_000) {
    // All three checks are needed. Keys appear as tasks register, isCollecting covers the time
    // between tasks, and InProgress catches a task still running. The loop polls every 20 ms, for
    // at most 20 s.
    while (
      taskStatuses.value.keys != defaultTasks.toSet() ||
        isCollecting.value ||
        taskStatuses.value.values.any { it.status.value == ProgressState.InProgress }
    ) {
      delay(20)
    }
  }

  private fun TimelinePanelModel.state(kind: TaskKind) = taskStatuses.value.getValue(kind).status.value

  /**
   * Each direct getter call gets a new TaskStatus of its kind.
   */
  private fun fresh(kind: TaskKind) = TaskStatus(kind)

  @Test
  fun frameTimingIsComputedFromTheTraceAndTheReportShowsIt() = runBlocking {
    BenchmarkFixture().use { fixture ->
      val trace = fixture.benchmarkFile("frame_timing")
      BenchmarkFixture.writeTrace(trace)
      val model = fixture.model()
      model.awaitIdle()

      model.getFrameTiming(fresh(TaskKind.FRAME_TIMING), ExecutionStrategy.USE_CACHE_IF_AVAILABLE)

      // The first 3 frames are dropped and frame 5 has a SurfaceFlinger event: frames 3, 4, 6..9 remain,
      // each active for the 5 ms render pass plus its dispatch and idle for the 1 ms gap between them.
      val active = listOf(3, 4, 6, 7, 8, 9).map { (5 * MS + BenchmarkFixture.dispatchNs(it)).toDouble() }
      // Active durations are 6.3, 6.4, 6.6, 6.7, 6.8 and 6.9 ms, so the mean is 39.7 / 6 ≈ 6.617
      // ms.
      val mean = active.average()
      // The sample standard deviation divides by n - 1 = 5, giving about 0.232 ms here.
      val sd = sqrt(active.sumOf { (it - mean) * (it - mean) } / (active.size - 1))
      // The margin is ≈ 2.5706 × 0.232 / √6 ≈ 0.243 ms.
      val margin = 2.570582 * sd / sqrt(active.size.toDouble()) // t(0.975, 5 degrees of freedom)
      val stats = assertNotNull(model.frameTimingStats.value)
      // Tolerances are in ns: 1 ns on the means and 10 ns on the margin.
      assertEquals(mean, stats.activeDurationNs.average, 1.0)
      assertEquals(margin, stats.activeDurationNs.marginOfError, 10.0)
      // The total adds the 1 ms idle gap between the end of the render pass at 5 ms and the start
      // of the dispatch at 6 ms.
      assertEquals(mean + MS, stats.totalDurationNs.average, 1.0)
      assertEquals(MS.toDouble(), stats.idleDurationNs.average, 1.0)
      // Of 10 frames, 3 are dropped, leaving 7 samples. Frame 5's SurfaceFlinger event removes one
      // more, leaving 6 used. The single 800 MHz frequency filters none.
      assertEquals(listOf(7, 6, 1, 0), listOf(stats.totalSamplesCount, stats.usedSamplesCount, stats.filteredBySurfaceFlingerEvents, stats.filteredByGpuFrequency))
      assertEquals(800_000_000.0, stats.gpuFrequenciesHz.single().average)
      // The statistics are cached beside the trace; the reopening test depends on this file.
      assertTrue(fixture.benchmarkDir.resolve("benchmark_frame_timing_stats.json").length() > 0)

      model.enqueueBenchmarkReportExport()
      val report = fixture.dir.resolve("cube.md")
      // The export runs in the background. The loop waits until the file exists and the export is
      // no longer active.
      withTimeout(10_000) { while (!report.exists() || model.isBenchmarkReportExportActive.value) delay(20) }
      val text = report.readText()
      // Report values are in ms with three decimals: about 6.617 and 0.243 here. %% gives a
      // literal percent sign.
      assertContains(text, "| Active Duration | %.3f | ±%.3f | 95%% |".format(mean / MS, margin / MS))
      assertContains(text, "| Used Samples | 6 |")
      assertContains(text, "| Device ID | not-connected |")
      // Only frame timing was collected in this test, so the GPU counters section says it has no
      // data.
      assertContains(text, "Not exported (no Frame GPU Counters data available).")
    }
  }

  @Test
  fun renderStagesAndGpuCountersAreComputedFromTheTrace() = runBlocking {
    BenchmarkFixture().use { fixture ->
      BenchmarkFixture.writeTrace(fixture.benchmarkFile("render_pass_timing"))
      BenchmarkFixture.writeTrace(fixture.benchmarkFile("frame_gpu_counters"))
      val model = fixture.model()
      model.awaitIdle()

      model.getRenderStageTiming(fresh(TaskKind.RENDER_PASS_TIMING), ExecutionStrategy.USE_CACHE_IF_AVAILABLE)
      // RenderStagesTabModel reads the stage statistics flow. A MutableStateFlow(null) and an
      // empty lambda fill its other inputs, and its rows are polled until they are not empty.
      val stages = RenderStagesTabModel(fixture.project, fixture.scope, model.renderStageTimingStats, kotlinx.coroutines.flow.MutableStateFlow(null)) {}
      val rows = withTimeout(5_000) { while (stages.rows.value.isEmpty()) delay(10); stages.rows.value }
      assertEquals(listOf("Main pass" to RenderStageType.RENDER_PASS, "Render Stage 2" to RenderStageType.COMPUTE), rows.map { it.name to it.type })
      // The main pass is the 5 ms union of vertex (0-2 ms) and fragment (1-5 ms).
      assertEquals(5.0, rows[0].durationMs.average, 1e-6)
      // Frame 5 is left out for its SurfaceFlinger event; the first frames are kept here.
      val dispatches = (0 until 10).filter { it != BenchmarkFixture.SURFACE_FLINGER_FRAME }.map { BenchmarkFixture.dispatchNs(it) / MS.toDouble() }
      // The nine kept dispatches last 1.0 to 1.9 ms, without 1.5, averaging 13.0 / 9 ≈ 1.444 ms.
      assertEquals(dispatches.average(), rows[1].durationMs.average, 1e-6)

      model.getFrameGpuCounters(fresh(TaskKind.FRAME_GPU_COUNTERS), ExecutionStrategy.USE_CACHE_IF_AVAILABLE)
      val counters = model.frameGpuCounters.value.associateBy { it.name }
      // gpufreq has no descriptor, so it is left out.
      assertEquals(setOf("Fragments Shaded", "GPU Busy"), counters.keys)
      val busy = counters.getValue("GPU Busy")
      assertEquals("Average" to "PERCENT", busy.type to busy.units)
      // GPU Busy averages its two samples per frame: (40 + 60) / 2 = 50.
      assertEquals(50.0, busy.value!!.average, 1e-9)
      val fragments = counters.getValue("Fragments Shaded")
      assertEquals("Sum" to listOf("Fragments"), fragments.type to fragments.groups)
      // Fragments Shaded is summed within a frame, 4000 + frame, then averaged over the nine kept
      // frames: 4000 + 40 / 9 ≈ 4004.44.
      assertEquals(4000.0 + (0 until 10).filter { it != BenchmarkFixture.SURFACE_FLINGER_FRAME }.average(), fragments.value!!.average, 1e-6)
    }
  }

  @Test
  fun timelineIsCroppedToTheLastFrameOfTheMostCommonShape() = runBlocking {
    BenchmarkFixture().use { fixture ->
      BenchmarkFixture.writeTrace(fixture.benchmarkFile("timeline"))
      val model = fixture.model()
      model.awaitIdle()

      model.getTimeline(fresh(TaskKind.TIMELINE), ExecutionStrategy.USE_CACHE_IF_AVAILABLE)

      // Cropping writes a separate filtered file into the cache.
      val filtered = assertNotNull(model.timelinePerfettoFile.value)
      assertEquals("benchmark_timeline_filtered.perfetto", filtered.name)
      assertEquals(listOf(RenderStageType.RENDER_PASS, RenderStageType.COMPUTE), model.timelineRenderStages.map { it.type })
      // Every frame has the same shape, so the last one, frame 9, is kept. Its render pass starts
      // at 9 × 20 ms = 180 ms.
      assertEquals(9 * BenchmarkFixture.FRAME_NS, model.timelineRenderStages.first().startNs)
    }
  }

  @Test
  fun openingUsesFreshCachesOnlyAndRecomputesStaleOrUndecodableOnes() = runBlocking {
    BenchmarkFixture().use { fixture ->
      val trace = fixture.benchmarkFile("frame_timing")
      BenchmarkFixture.writeTrace(trace)
      // A 4x2 PNG is written where the model reads its screenshot. Its width of 4 identifies it
      // after reopening.
      ImageIO.write(BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", fixture.benchmarkDir.resolve("frameScreenshot.png"))
      val first = fixture.model()
      first.awaitIdle()
      first.getFrameTiming(fresh(TaskKind.FRAME_TIMING), ExecutionStrategy.USE_CACHE_IF_AVAILABLE)
      val computed = first.frameTimingStats.value

      // Opened again: frame timing and the screenshot come from the cache; the rest are cache misses.
      val second = fixture.model()
      second.awaitIdle()
      assertEquals(ProgressState.Success, second.state(TaskKind.FRAME_TIMING))
      assertEquals(computed, second.frameTimingStats.value)
      assertEquals(ProgressState.Success, second.state(TaskKind.SCREENSHOT))
      assertEquals(4, assertNotNull(second.screenshotImage.value).width)
      assertEquals(ProgressState.NotStarted, second.state(TaskKind.TIMELINE))
      withTimeout(5_000) { while (second.combinedTasksStatus.value != CombinedTasksStatus(0, 0, 2, 3)) delay(10) }

      // Undecodable statistics are deleted: a cache miss when opening, recomputed when collecting.
      val stats = fixture.benchmarkDir.resolve("benchmark_frame_timing_stats.json")
      // A lone brace cannot be decoded. Opening must delete the file and leave frame timing not
      // started.
      stats.writeText("{")
      val third = fixture.model()
      third.awaitIdle()
      assertEquals(ProgressState.NotStarted, third.state(TaskKind.FRAME_TIMING))
      assertFalse(stats.exists())
      third.getFrameTiming(fresh(TaskKind.FRAME_TIMING), ExecutionStrategy.USE_CACHE_IF_AVAILABLE)
      // Recomputing from the unchanged trace gives statistics equal to the first ones.
      assertEquals(computed, third.frameTimingStats.value)

      // Samples older than their trace are stale.
      trace.setLastModified(System.currentTimeMillis() + 5_000)
      val fourth = fixture.model()
      fourth.awaitIdle()
      assertEquals(ProgressState.NotStarted, fourth.state(TaskKind.FRAME_TIMING))
    }
  }

  @Test
  fun stopCancelsTheTasksAndRerunFailedDeletesTheirCacheAndRunsThemAgain() = runBlocking {
    BenchmarkFixture().use { fixture ->
      val trace: File = fixture.benchmarkFile("timeline")
      BenchmarkFixture.writeTrace(trace)
      val model = fixture.model()
      model.awaitIdle()

      // Even after the model is idle, cancelling marks all five tasks Failure("Cancelled").
      // rerunFailedTasks then picks these up.
      model.cancelCollection()
      assertEquals(defaultTasks.associateWith { ProgressState.Failure("Cancelled") }, defaultTasks.associateWith { model.state(it) })
      // The failedCount in the combined status is polled, since it is read from a separate flow.
      withTimeout(5_000) { while (model.combinedTasksStatus.value.failedCount != 5) delay(10) }

      // The first failed task (the timeline) deletes its trace and waits for the capture's device.
      model.rerunFailedTasks()
      fun label() = model.taskStatuses.value.getValue(TaskKind.TIMELINE).currentTaskLabel.value
      withTimeout(10_000) {
        // The rerun is caught mid-way: collecting, with the timeline in progress at "Preparing
        // device". The metadata names the device not-connected.
        while (!(model.isCollecting.value && model.state(TaskKind.TIMELINE) == ProgressState.InProgress && label() == "Preparing device")) delay(10)
      }
      assertFalse(trace.exists())

      // Cancelling the rerun in flight sets the timeline back to Failure("Cancelled") at once.
      // Collection ends shortly after.
      model.cancelCollection()
      assertEquals(ProgressState.Failure("Cancelled"), model.state(TaskKind.TIMELINE))
      withTimeout(5_000) { while (model.isCollecting.value) delay(10) }
    }
  }

  @Test
  fun aRerunWithNothingFailedLeavesCollectionFreeToRunAgain() = runBlocking {
    BenchmarkFixture().use { fixture ->
      BenchmarkFixture.writeTrace(fixture.benchmarkFile("frame_timing"))
      // Unconfined runs the rerun inside rerunFailedTasks, so it is over before that call returns.
      val model = TimelinePanelModel(fixture.project, fixture.scope, fixture.captureInfo, fixture.editor, Dispatchers.Unconfined)
      model.awaitIdle()
      // Nothing has failed, so the rerun has no task to run, yet collectPerformanceData below must
      // still start.
      model.rerunFailedTasks()

      // Its statistics make frame timing a cache hit for the next collection.
      model.getFrameTiming(fresh(TaskKind.FRAME_TIMING), ExecutionStrategy.USE_CACHE_IF_AVAILABLE)
      model.collectPerformanceData()
      withTimeout(10_000) { while (model.state(TaskKind.FRAME_TIMING) != ProgressState.Success) delay(10) }
    }
  }
}
