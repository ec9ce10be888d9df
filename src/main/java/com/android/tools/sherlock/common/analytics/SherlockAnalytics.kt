/*
 * Builds usage events of a given type and logs each one wrapped in an AndroidStudioEvent of kind
 * SHERLOCK_EVENT through UsageTracker. The top-level log function, named logEvent for Java
 * callers, just calls the extension.
 */
package com.android.tools.sherlock.common.analytics

import com.android.tools.analytics.UsageTracker
import com.google.wireless.android.sdk.stats.AndroidStudioEvent
import com.google.wireless.android.sdk.stats.SherlockEvent

object SherlockAnalytics {
  /** A new event of [type]; callers add its metadata and [log] it. */
  fun sherlockEvent(type: SherlockEvent.Type): SherlockEvent.Builder = SherlockEvent.newBuilder().setType(type)
}

/** Logs this event through the usage tracker. */
fun SherlockEvent.Builder.log() =
  UsageTracker.log(AndroidStudioEvent.newBuilder().setKind(AndroidStudioEvent.EventKind.SHERLOCK_EVENT).setSherlockEvent(this))

/** Logs [event] through the usage tracker. */
@JvmName("logEvent")
fun log(event: SherlockEvent.Builder) = event.log()
