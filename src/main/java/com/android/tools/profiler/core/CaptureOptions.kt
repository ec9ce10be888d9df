/*
 * Describes a recording request as three independent choices: an optional app to launch, a sealed
 * start trigger and a sealed end trigger. Because both triggers are sealed, code can branch over
 * every case with an exhaustive when. The data classes carry the delay, duration or frame count
 * that their case needs.
 */
package com.android.tools.profiler.core

import java.time.Duration

/** What to record: the app to launch (if any), and when the recording starts and ends. */
interface CaptureOptions {
  /** The app to launch, or null when the recording attaches to what already runs. */
  val launchTarget: LaunchTarget?
  val startTrigger: StartTrigger
  val endTrigger: EndTrigger

  sealed interface StartTrigger {
    /** The user starts the recording. */
    data object Manual : StartTrigger

    /** The recording starts with the app, before it is launched. */
    data object OnStartup : StartTrigger

    /** The recording starts [delay] after the app was launched. */
    data class OnStartupWithDelay(val delay: Duration) : StartTrigger
  }

  /**
   * The end trigger is chosen apart from the start trigger; ManualGfxrRecordingHelper reads only
   * AfterFrames and treats every other case as one frame.
   */
  sealed interface EndTrigger {
    /** The user stops the recording. */
    data object Manual : EndTrigger

    /** The recording stops by itself after [duration]. */
    data class AfterDuration(val duration: Duration) : EndTrigger

    /** The recording stops by itself after [frameCount] frames. */
    data class AfterFrames(val frameCount: Int) : EndTrigger
  }
}
