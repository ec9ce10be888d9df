/*
 * Builds the dropdown models behind a system trace's launch and trigger choices, seeded from a
 * saved state, and turns them back into a state to save. The launch mode decides whether the
 * start-trigger dropdown is enabled. Each trigger dropdown maps its chosen mode to either a fixed
 * trigger or a seconds text box, whose value becomes the trigger. Both the validity flag and the
 * saved state read the validated results of the two trigger models.
 */
package com.google.sherlock.workflow.capture.newcapture.ui

import com.android.tools.profiler.core.CaptureOptions
import com.google.sherlock.common.combineToStateFlow
import com.google.sherlock.common.mapToStateFlow
import com.google.sherlock.common.models.DropdownModel
import com.google.sherlock.common.models.DropdownWithAdditionalInputModel
import com.google.sherlock.common.models.DropdownWithAdditionalInputModel.AdditionalInput
import com.google.sherlock.common.models.DropdownWithAdditionalInputModel.TextInput
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * How a system trace is started and ended: whether the app is launched, and the start and end
 * triggers (a delay or duration is typed in seconds). Start triggers other than manual need the app
 * launch.
 */
class LaunchOptionsModel(scope: CoroutineScope, initialState: LaunchOptionsState? = null) {
  enum class LaunchMode(override val displayName: String) : DisplayName {
    LAUNCH("Launch app and record"),
    ATTACH("Record without launching an app"),
  }

  enum class StartTriggerMode(override val displayName: String) : DisplayName {
    MANUAL("Manually"),
    ON_STARTUP("At app startup"),
    ON_STARTUP_WITH_DELAY("After app startup, with a delay of"),
  }

  enum class EndTriggerMode(override val displayName: String) : DisplayName {
    MANUAL("Manually"),
    DURATION("After a duration of"),
    FRAMES("After a number of frames"),
  }

  /**
   * Only an explicit launchApp of false opens in attach mode; with no saved state, it opens in
   * launch mode.
   */
  val launchModeModel =
    DropdownModel(
      if (initialState?.launchApp == false) LaunchMode.ATTACH else LaunchMode.LAUNCH,
      LaunchMode.entries,
    )

  /**
   * A null selection counts as launch.
   */
  private val launchMode: StateFlow<LaunchMode> = launchModeModel.selectedItem.mapToStateFlow(scope) { it ?: LaunchMode.LAUNCH }

  /**
   * Kept so the text boxes can be seeded with the saved delay or duration, and not only with the
   * mode.
   */
  private val initialStartTrigger = initialState?.startTrigger ?: CaptureOptions.StartTrigger.Manual
  private val initialEndTrigger = initialState?.endTrigger ?: CaptureOptions.EndTrigger.Manual

  /**
   * The when over the saved trigger has no else branch, so it compiles only while it covers every
   * StartTrigger kind. The dropdown is enabled only in launch mode.
   */
  val startModeModel: DropdownWithAdditionalInputModel<StartTriggerMode, CaptureOptions.StartTrigger> =
    DropdownWithAdditionalInputModel(
      scope,
      StartTriggerMode.entries,
      when (initialStartTrigger) {
        CaptureOptions.StartTrigger.Manual -> StartTriggerMode.MANUAL
        CaptureOptions.StartTrigger.OnStartup -> StartTriggerMode.ON_STARTUP
        is CaptureOptions.StartTrigger.OnStartupWithDelay -> StartTriggerMode.ON_STARTUP_WITH_DELAY
      },
      enabled = launchMode.mapToStateFlow(scope) { it == LaunchMode.LAUNCH },
    ) { mode ->
      when (mode) {
        StartTriggerMode.MANUAL -> AdditionalInput.NotRequired(CaptureOptions.StartTrigger.Manual)
        StartTriggerMode.ON_STARTUP -> AdditionalInput.NotRequired(CaptureOptions.StartTrigger.OnStartup)
        // Seeded with the saved delay only when the saved trigger had one, and with 5 seconds
        // otherwise; a saved 3-second delay shows "3".
        StartTriggerMode.ON_STARTUP_WITH_DELAY ->
          AdditionalInput.Required(
            secondsInput((initialStartTrigger as? CaptureOptions.StartTrigger.OnStartupWithDelay)?.delay ?: DEFAULT_DELAY) {
              CaptureOptions.StartTrigger.OnStartupWithDelay(it)
            }
          )
      }
    }

  /** Perfetto stops by time, not by frames, so the frame count is not offered. */
  val endModeModel: DropdownWithAdditionalInputModel<EndTriggerMode, CaptureOptions.EndTrigger> =
    DropdownWithAdditionalInputModel(
      scope,
      listOf(EndTriggerMode.MANUAL, EndTriggerMode.DURATION),
      if (initialEndTrigger is CaptureOptions.EndTrigger.AfterDuration) EndTriggerMode.DURATION else EndTriggerMode.MANUAL,
    ) { mode ->
      when (mode) {
        // The else branch covers MANUAL and the unlisted FRAMES alike, and both end the trace
        // manually.
        EndTriggerMode.DURATION ->
          AdditionalInput.Required(
            secondsInput((initialEndTrigger as? CaptureOptions.EndTrigger.AfterDuration)?.duration ?: DEFAULT_DURATION) {
              CaptureOptions.EndTrigger.AfterDuration(it)
            }
          )
        else -> AdditionalInput.NotRequired(CaptureOptions.EndTrigger.Manual)
      }
    }

  /** Valid while both triggers have a valid value. */
  val hasValidInputs: StateFlow<Boolean> =
    startModeModel.validResult.combineToStateFlow(endModeModel.validResult, scope) { start, end -> start != null && end != null }

  /** The options to keep for the next dialog; triggers with an invalid value are kept as manual. */
  val validPersistableState: LaunchOptionsState
    get() =
      LaunchOptionsState(
        launchApp = launchMode.value == LaunchMode.LAUNCH,
        startTrigger = startModeModel.validResult.value ?: CaptureOptions.StartTrigger.Manual,
        endTrigger = endModeModel.validResult.value ?: CaptureOptions.EndTrigger.Manual,
      )

  /**
   * These defaults apply when the saved trigger carries no delay or duration.
   */
  private companion object {
    val DEFAULT_DELAY: Duration = Duration.ofSeconds(5)
    val DEFAULT_DURATION: Duration = Duration.ofSeconds(10)

    // Only whole seconds are used, and the initial text drops any fraction, so 1.5 s shows "1".
    // The validator treats non-numbers and numbers beyond the Long range as 0. So "abc", "0" and
    // "-2" all fail, while " 7 " passes and converts to 7 seconds.
    fun <R> secondsInput(initial: Duration, result: (Duration) -> R) =
      TextInput(
        initial.seconds.toString(),
        "s",
        validator = { text -> if ((text.trim().toLongOrNull() ?: 0) < 1) "Must be a positive number of seconds" else null },
        converter = { text -> result(Duration.ofSeconds(text.trim().toLong())) },
      )
  }
}
