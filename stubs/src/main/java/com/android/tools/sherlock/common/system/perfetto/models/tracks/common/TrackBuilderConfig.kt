// Stand-in for the Perfetto trace viewer's models, which are not rebuilt here (see PerfettoView).
package com.android.tools.sherlock.common.system.perfetto.models.tracks.common

/** Which tracks the trace view builds: [shouldAddTasksTracks] adds the GPU task (render stage) tracks. */
data class TrackBuilderConfig(val shouldAddTasksTracks: Boolean = false)
