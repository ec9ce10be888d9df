package com.google.sherlock.frame.benchmark

import com.android.tools.sherlock.common.stats.Statistics
import com.android.tools.sherlock.common.system.perfetto.query.QueryEngine
import com.android.tools.sherlock.common.system.server.Client
import com.google.gapid.proto.service.path.Path
import com.google.sherlock.common.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Utils for calculating metrics from GPU frequencies counters captured in a trace. */
object GpuFrequenciesUtils {

  /** Tolerance for comparing GPU frequencies with maximum frequencies. */
  const val GPU_FREQUENCY_TOLERANCE = 0.002

  /** Represents a single GPU frequency event (counter sample). */
  data class GpuFreqEvent(val ts: Long, var dur: Long, val freq: Long)

  private val GPU_FREQUENCIES_SQL: String by lazy {
    javaClass.getResource("/sql/frame/benchmark/gpu_frequencies.sql")!!.readText()
  }

  /** Fetches and parses GPU frequency events from Perfetto. */
  suspend fun getGpuFrequencies(
    client: Client,
    capture: Path.Capture,
  ): Map<Long, List<GpuFreqEvent>> =
    withContext(Dispatchers.Default) {
      val queryResult = QueryEngine.Result(client.perfettoQuery(capture, GPU_FREQUENCIES_SQL).await())
      val events = mutableMapOf<Long, MutableList<GpuFreqEvent>>()
      var currentTrackId: Long? = null
      var currentTrackEvents: MutableList<GpuFreqEvent>? = null
      var prevEvent: GpuFreqEvent? = null

      for (row in queryResult.stream()) {
        val trackId = row.getLong(0)
        val ts = row.getLong(1)
        val freq = row.getDouble(2).toLong()

        // Rows must arrive grouped by track and sorted by ts. A track id that reappears later
        // starts a new list that replaces the earlier one.
        if (currentTrackId == null || trackId != currentTrackId) {
          currentTrackId = trackId
          prevEvent = null
          currentTrackEvents = mutableListOf()
          events[trackId] = currentTrackEvents
        }

        // A sample lasts until the next sample on the same track.
        prevEvent?.let { event -> event.dur = ts - event.ts }
        // The last sample on a track has no successor, so it runs open-ended; ts + dur equals
        // exactly Long.MAX_VALUE and cannot overflow.
        prevEvent = GpuFreqEvent(ts = ts, dur = Long.MAX_VALUE - ts, freq = freq)
        currentTrackEvents!!.add(prevEvent!!)
      }
      events
    }

  /**
   * Calculates average GPU frequencies for each track within specified frame intervals.
   *
   * @param eventsByTrack Map of track ID to list of events. Tracks are ordered by their ID.
   * @param intervalsLists List of lists of time intervals.
   * @return List of lists, where each inner list contains frequencies for all tracks in interval.
   */
  fun calculateAverageGpuFrequencies(
    eventsByTrack: Map<Long, List<GpuFreqEvent>>,
    intervalsLists: List<List<LongRange>>,
  ): List<List<Long>> =
    if (intervalsLists.isEmpty()) {
      listOf()
    } else {
      // Sorting by track id keeps the column order the same across runs.
      val sortedTrackEvents = eventsByTrack.toSortedMap().values.toList()
      intervalsLists.map { frameIntervals ->
        sortedTrackEvents.map { freqEvents ->
          calculateTrackAverageFrequency(freqEvents, frameIntervals)
        }
      }
    }

  /** Helper function to calculate time-weighted average frequency for a single track. */
  private fun calculateTrackAverageFrequency(
    events: List<GpuFreqEvent>,
    activeIntervals: List<LongRange>,
  ): Long {
    var weightedFrequencySum = 0L
    var totalActiveDuration = 0L
    activeIntervals.forEach { interval ->
      val intervalStartTs = interval.first
      // The overlap is measured as last - first, so the range's last point is treated as an
      // exclusive end.
      val intervalEndTs = interval.last

      // Find first overlapping event index.
      val initialStartIndex = events.binarySearchBy(intervalStartTs) { it.ts }
      // Example: event starts [0, 10, 20] and interval start 15 give a search result of -3, which
      // maps to index 1, the event at 10 that covers 15.
      val startIndex =
        if (initialStartIndex < 0) {
            // Not an exact match, convert insertion point to first potential overlap index.
            -(initialStartIndex + 1) - 1
          } else {
            // Any negative index comes from an interval that starts before the first event; it is
            // clamped to 0.
            initialStartIndex
          }
          .coerceAtLeast(0)

      // Calculate weighted freq sum and duration for events within the interval.
      for (i in startIndex until events.size) {
        val event = events[i]
        val eventEndTs = event.ts + event.dur

        // Stop after events entirely after the interval.
        if (event.ts >= intervalEndTs) break
        // Skip events entirely before the interval.
        if (eventEndTs <= intervalStartTs) continue

        // Efficiently calculate overlap.
        val overlapStartTs = maxOf(intervalStartTs, event.ts)
        val overlapEndTs = minOf(intervalEndTs, eventEndTs)
        val currentEventDuration = overlapEndTs - overlapStartTs

        if (currentEventDuration > 0) {
          weightedFrequencySum += event.freq * currentEventDuration
          totalActiveDuration += currentEventDuration
        }
      }
    }

    return if (totalActiveDuration > 0) {
      // This is integer division, so the average is truncated. Example: 100 for 3 units and 200
      // for 1 unit give 500 / 4 = 125.
      weightedFrequencySum / totalActiveDuration
    } else {
      0L
    }
  }

  /**
   * Calculates max GPU frequencies for each track given list of frequency lists.
   *
   * @param frequencyLists Iterable of frequency lists, one for each run.
   * @return List where each element corresponds to a track, representing the maximum frequency
   *   observed across all runs.
   */
  fun calculateMaxGpuFrequencies(frequencyLists: Iterable<List<Long>>): List<Long> {
    // Runs missing a track count as 0 for that track. Empty input gives an empty list.
    val numTracks = frequencyLists.maxOfOrNull { it.size } ?: 0
    return List(numTracks) { index ->
      frequencyLists.maxOf { it.getOrNull(index) ?: 0L }
    }
  }

  /**
   * Calculates estimated average GPU frequencies given list of frequency lists.
   *
   * @param frequencyLists List of frequency lists (from multiple runs).
   * @return List of estimated averages for each track.
   */
  fun calculateEstimatedAverageGpuFrequencies(
    frequencyLists: Collection<List<Long>>,
    // Use the largest run's size
    trackCount: Int = frequencyLists.maxOfOrNull { it.size } ?: 0,
    confidence: Statistics.ConfidenceLevel = Statistics.ConfidenceLevel.NINETY_FIVE,
  ): List<Statistics.EstimatedAverage> {
    require(trackCount >= 0) { "trackCount must be non-negative: $trackCount" }

    return List(trackCount) { index ->
      val trackFreqs = frequencyLists.mapNotNull { it.getOrNull(index)?.toDouble() }
      Statistics.calculateEstimatedAverage(trackFreqs, confidence)
    }
  }

  /**
   * Returns true if frequencies are within the tolerance of maxFreqs.
   *
   * @param tolerance The tolerance in the range [0.0, 1.0].
   */
  fun matchesGpuFrequencyTolerance(
    frequencies: List<Long>,
    maxFreqs: List<Long>,
    tolerance: Double = GPU_FREQUENCY_TOLERANCE,
  ): Boolean {
    require(tolerance in 0.0..1.0) { "Tolerance must be in [0.0, 1.0], got: $tolerance" }
    val minFactor = 1.0 - tolerance
    return frequencies.size == maxFreqs.size &&
      frequencies.zip(maxFreqs).all { (freq, maxFreq) ->
        freq in 0..maxFreq && freq >= maxFreq * minFactor
      }
  }
}
