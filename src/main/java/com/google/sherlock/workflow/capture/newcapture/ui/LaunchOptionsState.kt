/*
 * Converts the launch and capture trigger settings between an immutable value that holds
 * CaptureOptions triggers and a mutable form built on IntelliJ BaseState. PersistedState stores
 * each trigger as a mode enum plus an optional Int, which is milliseconds for time-based modes and
 * a count for frames. toLaunchOptionsState rebuilds the triggers from those fields, and setState
 * breaks triggers back down into them, clearing the Int for modes that carry no value.
 */
package com.google.sherlock.workflow.capture.newcapture.ui

import com.android.tools.profiler.core.CaptureOptions
import com.intellij.openapi.components.BaseState
import java.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.time.toJavaDuration

data class LaunchOptionsState(
  val launchApp: Boolean,
  val startTrigger: CaptureOptions.StartTrigger,
  val endTrigger: CaptureOptions.EndTrigger,
) {
  class PersistedState : BaseState() {
    var launchApp by property(true)
    var startTrigger by enum(LaunchOptionsModel.StartTriggerMode.MANUAL)
    /**
     * Only meaningful for ON_STARTUP_WITH_DELAY; the lambda treats null as the default value.
     */
    var startTriggerValue: Int? by property(null) { it == null }
    var endTrigger by enum(LaunchOptionsModel.EndTriggerMode.MANUAL)
    var endTriggerValue: Int? by property(null) { it == null }

    fun toLaunchOptionsState(): LaunchOptionsState {
      val startTrigger =
        when (startTrigger) {
          LaunchOptionsModel.StartTriggerMode.MANUAL -> CaptureOptions.StartTrigger.Manual
          LaunchOptionsModel.StartTriggerMode.ON_STARTUP -> CaptureOptions.StartTrigger.OnStartup
          // A missing value becomes a zero delay, because toJavaDurationMillis maps null to
          // Duration.ZERO.
          LaunchOptionsModel.StartTriggerMode.ON_STARTUP_WITH_DELAY ->
            CaptureOptions.StartTrigger.OnStartupWithDelay(startTriggerValue.toJavaDurationMillis())
        }
      val endTrigger =
        when (endTrigger) {
          LaunchOptionsModel.EndTriggerMode.MANUAL -> CaptureOptions.EndTrigger.Manual
          LaunchOptionsModel.EndTriggerMode.DURATION ->
            CaptureOptions.EndTrigger.AfterDuration(endTriggerValue.toJavaDurationMillis())
          LaunchOptionsModel.EndTriggerMode.FRAMES ->
            CaptureOptions.EndTrigger.AfterFrames(endTriggerValue ?: 1)
        }
      return LaunchOptionsState(launchApp = launchApp, startTrigger = startTrigger, endTrigger = endTrigger)
    }

    private fun Int?.toJavaDurationMillis(): Duration {
      // For example, 1500 becomes a 1.5-second Duration and null becomes Duration.ZERO.
      return (this?.toDuration(DurationUnit.MILLISECONDS)?.toJavaDuration() ?: Duration.ZERO)
    }

    /**
     * Mirrors toLaunchOptionsState, so writing a state and reading it back yields the same modes
     * and values.
     */
    fun setState(launchOptions: LaunchOptionsState) {
      launchApp = launchOptions.launchApp
      setStartTrigger(launchOptions.startTrigger)
      setEndTrigger(launchOptions.endTrigger)
    }

    private fun setStartTrigger(startTrigger: CaptureOptions.StartTrigger) {
      when (startTrigger) {
        is CaptureOptions.StartTrigger.Manual -> {
          this.startTrigger = LaunchOptionsModel.StartTriggerMode.MANUAL
          this.startTriggerValue = null
        }
        is CaptureOptions.StartTrigger.OnStartup -> {
          this.startTrigger = LaunchOptionsModel.StartTriggerMode.ON_STARTUP
          this.startTriggerValue = null
        }
        is CaptureOptions.StartTrigger.OnStartupWithDelay -> {
          this.startTrigger = LaunchOptionsModel.StartTriggerMode.ON_STARTUP_WITH_DELAY
          // Stored as whole milliseconds, so a 2-second delay is saved as 2000.
          this.startTriggerValue = startTrigger.delay.toMillis().toInt()
        }
      }
    }

    private fun setEndTrigger(endTrigger: CaptureOptions.EndTrigger) {
      when (endTrigger) {
        is CaptureOptions.EndTrigger.Manual -> {
          this.endTrigger = LaunchOptionsModel.EndTriggerMode.MANUAL
          this.endTriggerValue = null
        }
        is CaptureOptions.EndTrigger.AfterDuration -> {
          this.endTrigger = LaunchOptionsModel.EndTriggerMode.DURATION
          // Uses the same millisecond encoding as the start delay, which toLaunchOptionsState
          // reads back through toJavaDurationMillis.
          this.endTriggerValue = endTrigger.duration.toMillis().toInt()
        }
        is CaptureOptions.EndTrigger.AfterFrames -> {
          this.endTrigger = LaunchOptionsModel.EndTriggerMode.FRAMES
          this.endTriggerValue = endTrigger.frameCount
        }
      }
    }
  }
}
