/*
 * Opens a Perfetto trace and loads per-frame render stages and GPU counter samples in parallel,
 * fetching SurfaceFlinger events meanwhile. Then, on the Default dispatcher, it builds one Sample
 * for each frame that has stages. Each frame spans the bounding interval of its stages. A counter
 * contributes plain statistics over the samples inside that span, and a time-weighted average over
 * the merged busy intervals of the stages.
 */
package com.google.sherlock.frame.benchmark

import com.android.tools.sherlock.common.perfetto.PerfettoClientExecutor
import com.android.tools.sherlock.common.system.perfetto.query.QueryEngine
import com.google.sherlock.common.await
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable

/** Analyzes Perfetto traces to extract the GPU counter values of each frame. */
object FrameGpuCountersAnalyzer {

  /** One frame: each counter's values during it, by counter name, and the SurfaceFlinger events during it. */
  @Serializable
  data class Sample(
    val counterValues: Map<String, CounterValue>,
    val surfaceFlingerEventsNumber: Long,
  )

  /**
   * A counter's samples inside one frame: their [average], the average of the stepwise counter over
   * the time the frame's render stages kept the GPU busy, weighted by time ([activeTimeAverage],
   * null when no sample covers that time), their [min], [max] and [sum].
   */
  @Serializable
  data class CounterValue(
    val average: Double,
    val activeTimeAverage: Double?,
    val min: Double,
    val max: Double,
    val sum: Double,
  )

  /** A counter sample: the value holds from [ts] until the next sample of the same track. */
  private data class CounterEvent(val ts: Long, val value: Double)

  private val GPU_COUNTERS_SQL: String by lazy {
    /**
     * Loaded from the classpath on first use; a missing resource fails with a
     * NullPointerException.
     */
    javaClass.getResource("/sql/frame/benchmark/gpu_counters.sql")!!.readText()
  }

  suspend fun extractSamples(perfettoFile: File): List<Sample> = analyze(perfettoFile.absolutePath)

  suspend fun analyze(perfettoFilename: String): List<Sample> {
    val (renderStagesPerFrame, surfaceFlingerEvents, countersByName) =
      PerfettoClientExecutor.run(perfettoFilename) { client, capture ->
        coroutineScope {
          val renderStagesAsync = async { RenderStagesUtils.getPerFrameRenderStages(client, capture) }
          val countersAsync = async {
            val rows = QueryEngine.Result(client.perfettoQuery(capture, GPU_COUNTERS_SQL).await())
            // Insertion order follows the query's sort, so counters appear by name and each list
            // stays in time order, which timeWeightedAverage relies on.
            val counters = linkedMapOf<String, MutableList<CounterEvent>>()
            // Columns: 0 the counter name, 1 the timestamp, 2 the value; sorted by name, then time.
            rows.stream().forEach { row ->
              counters.getOrPut(row.getString(0)) { mutableListOf() }.add(CounterEvent(row.getLong(1), row.getDouble(2)))
            }
            counters
          }
          // Runs on this coroutine while the two async queries proceed.
          val surfaceFlingerEvents = SurfaceFlingerUtils.getSurfaceFlingerEvents(client, capture)
          Triple(renderStagesAsync.await(), surfaceFlingerEvents, countersAsync.await())
        }
      }
    return withContext(Dispatchers.Default) {
      // Frames without stages are dropped, so getBoundingInterval never gets an empty list; every
      // index below refers to this filtered list.
      val frames = renderStagesPerFrame.filter { it.isNotEmpty() }
      val boundingIntervals = frames.map { RenderStagesUtils.getBoundingInterval(it) }
      val surfaceFlingerCounts = SurfaceFlingerUtils.getSurfaceFlingerEventsCount(surfaceFlingerEvents, boundingIntervals)
      frames.mapIndexed { index, stages ->
        val frame = boundingIntervals[index]!!
        // The union of the frame's stage intervals, so overlapping stages count once.
        val activeIntervals = RenderStagesUtils.mergeIntervals(stages)
        Sample(
          counterValues =
            countersByName
              .mapNotNull { (name, events) -> counterValue(events, frame, activeIntervals)?.let { name to it } }
              .toMap(),
          surfaceFlingerEventsNumber = surfaceFlingerCounts[index],
        )
      }
    }
  }

  /** The values of [events] inside [frame]; null when the counter has no sample inside it. */
  private fun counterValue(events: List<CounterEvent>, frame: LongRange, activeIntervals: List<LongRange>): CounterValue? {
    // Samples with ts from frame.first to frame.last, both ends included.
    val inside = events.filter { it.ts in frame }
    if (inside.isEmpty()) return null
    // activeTimeAverage gets all events, not just those inside the frame, so a sample taken before
    // the frame still covers its start.
    return CounterValue(
      average = inside.sumOf { it.value } / inside.size,
      activeTimeAverage = timeWeightedAverage(events, activeIntervals),
      min = inside.minOf { it.value },
      max = inside.maxOf { it.value },
      sum = inside.sumOf { it.value },
    )
  }

  /** The average of the stepwise counter over [intervals], weighted by time; null when no sample covers them. */
  private fun timeWeightedAverage(events: List<CounterEvent>, intervals: List<LongRange>): Double? {
    var weighted = 0.0
    var duration = 0L
    // Every event is checked against every interval, so the cost grows with their product.
    for (interval in intervals) {
      events.forEachIndexed { i, event ->
        val end = events.getOrNull(i + 1)?.ts ?: Long.MAX_VALUE
        // Example: value 10 at ts 0 and value 30 at ts 50, interval 20..80. The first gives
        // min(50, 80) - max(0, 20) = 30 and the second 80 - 50 = 30. The average is (300 + 900) /
        // 60 = 20.
        val overlap = minOf(end, interval.last) - maxOf(event.ts, interval.first)
        // A zero or negative overlap means the sample's span misses the interval.
        if (overlap > 0) {
          weighted += event.value * overlap
          duration += overlap
        }
      }
    }
    // Null when nothing overlaps, e.g. no intervals, or every sample starting at or after the end
    // of each interval.
    return if (duration > 0) weighted / duration else null
  }
}
