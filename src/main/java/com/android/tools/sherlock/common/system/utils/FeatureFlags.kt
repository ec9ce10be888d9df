/*
 * Defines each feature switch as a Flag whose system property is read on every get, so a change to
 * the property shows at the next read; a missing property gives the default.
 */
package com.android.tools.sherlock.common.system.utils

/**
 * Feature flags. Each reads the system property `sherlock.flag.<name>` (`true` or `false`), so the
 * launcher can set it, and otherwise has its default.
 */
object FeatureFlags {
  class Flag(private val name: String, private val default: Boolean) {
    /**
     * Any value other than "true", ignoring case, reads as false; e.g. "yes" turns a default-true
     * flag off.
     */
    fun get(): Boolean = System.getProperty("sherlock.flag.$name")?.toBoolean() ?: default
  }

  /**
   * Off unless the property is set to true.
   */
  val developmentDebugMode = Flag("developmentDebugMode", false)

  val frameProfilerCaptureEnabled = Flag("frameProfilerCaptureEnabled", true)

  /** The Replay Capture action on a selected `.gfxr` file. */
  val debugGfxrReplayFileEntryEnabled = Flag("debugGfxrReplayFileEntryEnabled", true)

  /** System trace options of the new-capture dialog. */
  val thermalsEnabled = Flag("thermalsEnabled", true)

  val debugMarkersEnabled = Flag("debugMarkersEnabled", true)

  val screenshotsEnabled = Flag("screenshotsEnabled", true)

  val vulkanDeviceMemoryReportEnabled = Flag("vulkanDeviceMemoryReportEnabled", false)

  val displayFilamentDataSourceEnabled = Flag("displayFilamentDataSourceEnabled", false)

  val cpuTimingVerboseEnabled = Flag("cpuTimingVerboseEnabled", false)

  /**
   * Read as sherlock.flag.frameDebuggerEnabled; the name given must match the property suffix
   * exactly, case included.
   */
  val frameDebuggerEnabled = Flag("frameDebuggerEnabled", true)

  val legacyFrameDebuggerEnabled = Flag("legacyFrameDebuggerEnabled", true)

  val sequentialTimelineEnabled = Flag("sequentialTimelineEnabled", false)

  val frameProfilerRenderPassCountersEnabled = Flag("frameProfilerRenderPassCountersEnabled", false)

  /** Trace bundles shown as one node in the project tree. */
  val customProjectViewEnabled = Flag("customProjectViewEnabled", true)

  /** The Gemini (StudioBot) tool window and its actions. */
  val geminiEnabled = Flag("geminiEnabled", false)

  /** The Google sign-in action. */
  val googleLoginEnabled = Flag("googleLoginEnabled", false)
}
