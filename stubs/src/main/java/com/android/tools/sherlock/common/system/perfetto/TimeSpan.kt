// Stand-in for the Perfetto trace viewer's models, which are not rebuilt here (see PerfettoView).
package com.android.tools.sherlock.common.system.perfetto

/** A time range of a trace, in nanoseconds. */
data class TimeSpan(val startNs: Long, val endNs: Long) {
  val durationNs: Long
    get() = endNs - startNs
}
