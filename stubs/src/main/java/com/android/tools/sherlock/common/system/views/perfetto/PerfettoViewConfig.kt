// Stand-in for the Perfetto trace viewer, which is not rebuilt here (see PerfettoView).
package com.android.tools.sherlock.common.system.views.perfetto

/** Options of a trace view; the stand-in view shows [title] above its tracks and ignores the rest. */
data class PerfettoViewConfig(
  val showToolbar: Boolean = true,
  val showTrackFilter: Boolean = true,
  val showDetailsPanel: Boolean = true,
  val showCpuTracks: Boolean = true,
  val showProcessTracks: Boolean = true,
  val title: String = "",
)
