/*
 * Loads a bundled SQL query once, runs it on a capture through the client's Perfetto query, and
 * returns the first column of each row as SurfaceFlinger event timestamps. The count method then
 * uses binary search to count how many timestamps fall inside each inclusive interval, so its
 * input array must be sorted ascending.
 */
package com.google.sherlock.frame.benchmark

import com.android.tools.sherlock.common.system.perfetto.query.QueryEngine
import com.android.tools.sherlock.common.system.server.Client
import com.google.gapid.proto.service.path.Path
import com.google.sherlock.common.await
import kotlin.io.readBytes
import kotlin.math.max
import kotlin.text.Charsets
import kotlin.ranges.LongRange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SurfaceFlingerUtils {
  private val SURFACE_FLINGER_EVENTS_SQL by lazy {
    val path = "/sql/frame/benchmark/surface_flinger_events.sql"
    // The double-bang throws if the resource is missing when first accessed.
    this::class.java.getResource(path)?.readBytes()?.toString(Charsets.UTF_8)!!
  }

  /** Retrieves the sorted timestamps of SurfaceFlinger events from the capture. */
  suspend fun getSurfaceFlingerEvents(client: Client, capture: Path.Capture): LongArray =
    withContext(Dispatchers.Default) {
      client
        .perfettoQuery(capture, SURFACE_FLINGER_EVENTS_SQL)
        .await()
        .let { QueryEngine.Result(it) }
        .stream()
        .mapToLong { it.getLong(0) }
        .toArray()
    }

  /**
   * Calculates the number of SurfaceFlinger events within each of the render stage intervals.
   */
  fun getSurfaceFlingerEventsCount(
    surfaceFlingerEvents: LongArray,
    intervals: List<LongRange?>,
  ): List<Long> {
    if (intervals.isNotEmpty() && surfaceFlingerEvents.isNotEmpty()) {
      return intervals.map {
        if (it == null) {
          return@map 0L
        }
        val firstRenderStageTs = it.first
        val lastRenderStageTs = it.last
        // A negative result encodes the insertion point as -(point+1); converting it gives the
        // first event at or after the interval start.
        var startIndex =
          surfaceFlingerEvents
            .binarySearch(firstRenderStageTs)
            .let { x -> if (x < 0) -(x + 1) else x }
        // Move back to the first event with the start timestamp.
        while (startIndex > 0 && surfaceFlingerEvents[startIndex - 1] == firstRenderStageTs) {
          startIndex--
        }
        var endIndex = surfaceFlingerEvents.binarySearch(lastRenderStageTs)
        if (endIndex < 0) {
          // With events [10,20,30] and end 25, the search returns -3, so endIndex is 1, the last
          // event at or before 25.
          endIndex = -(endIndex + 1) - 1
        } else {
          // Move forward to the last event with the end timestamp.
          while (
            endIndex + 1 < surfaceFlingerEvents.size &&
              surfaceFlingerEvents[endIndex + 1] == lastRenderStageTs
          ) {
            endIndex++
          }
        }
        // For interval 21..25 on those events, start is 2 and end is 1, so max yields 0 instead of
        // -0... a negative count.
        max(0L, (endIndex - startIndex + 1).toLong())
      }
    }
    // Empty events or intervals give one zero per interval.
    return List(intervals.size) { 0L }
  }
}
