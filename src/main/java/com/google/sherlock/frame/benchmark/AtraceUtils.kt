package com.google.sherlock.frame.benchmark

import com.android.tools.sherlock.common.system.server.Client
import com.google.gapid.proto.service.path.Path

/** Atrace (userspace trace) events of a capture. */
object AtraceUtils {
  /** The sorted timestamps of the SurfaceFlinger events that compose a frame. */
  suspend fun getSurfaceFlingerDrawFrameEventsTimeline(client: Client, capture: Path.Capture): LongArray =
    SurfaceFlingerUtils.getSurfaceFlingerEvents(client, capture)
}
