package com.google.sherlock.frame.performance

import com.android.tools.sherlock.common.system.perfetto.models.tracks.common.TrackBuilderConfig
import com.android.tools.sherlock.common.system.views.perfetto.PerfettoViewConfig
import com.intellij.openapi.vfs.VirtualFile

/** What a timeline [com.android.tools.sherlock.common.system.views.perfetto.PerfettoView] was made for; another value makes a new view. */
data class PerfettoViewParams(
  val traceFile: VirtualFile,
  val perfettoViewConfig: PerfettoViewConfig,
  val trackBuilderConfig: TrackBuilderConfig,
)
