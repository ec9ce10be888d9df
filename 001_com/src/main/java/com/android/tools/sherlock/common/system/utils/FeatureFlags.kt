package com.android.tools.sherlock.common.system.utils

/**
 * Feature flags. Each reads the system property `sherlock.flag.<name>` (`true` or `false`), so the
 * launcher can set it, and otherwise has its default.
 */
object FeatureFlags {
  class Flag(private val name: String, private val default: Boolean) {
    fun get(): Boolean = System.getProperty("sherlock.flag.$name")?.toBoolean() ?: default
  }

  val developmentDebugMode = Flag("developmentDebugMode", false)

  val frameProfilerCaptureEnabled = Flag("frameProfilerCaptureEnabled", false)
}
