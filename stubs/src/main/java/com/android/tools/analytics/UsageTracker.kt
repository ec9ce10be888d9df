// Stand-in for the analytics library (com.android.tools.analytics), the maker's package: the called members only.
package com.android.tools.analytics

import com.google.wireless.android.sdk.stats.AndroidStudioEvent

object UsageTracker {
  /**
   * Logs [studioEvent] through the tracker's writer. No writer is set up here, so this is the
   * library's null tracker, which drops the event (as the library does before it is initialized).
   */
  @JvmStatic
  fun log(studioEvent: AndroidStudioEvent.Builder) {
    studioEvent.build()
  }
}
