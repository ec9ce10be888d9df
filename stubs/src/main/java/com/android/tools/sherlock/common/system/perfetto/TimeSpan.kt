// Stand-in for the Perfetto trace viewer's models, which are not rebuilt here (see PerfettoView).
package com.android.tools.sherlock.common.system.perfetto

/** A time range of a trace, in nanoseconds. */
data class TimeSpan(val startNs: Long, val endNs: Long) {
  val durationNs: Long
    get() = endNs - startNs

  operator fun contains(other: TimeSpan): Boolean = other.startNs >= startNs && other.endNs <= endNs

  /** The part of this range inside [bounds]. */
  fun boundedBy(bounds: TimeSpan): TimeSpan = TimeSpan(maxOf(startNs, bounds.startNs), minOf(endNs, bounds.endNs))

  /** The same duration starting at [startNs]. */
  fun moveTo(startNs: Long): TimeSpan = TimeSpan(startNs, startNs + durationNs)

  /** Shifted to lie inside [bounds], with the duration kept (cut to the bounds' duration when longer). */
  fun boundedByPreservingDuration(bounds: TimeSpan): TimeSpan {
    if (durationNs >= bounds.durationNs) return bounds
    return moveTo(startNs.coerceIn(bounds.startNs, bounds.endNs - durationNs))
  }
}
