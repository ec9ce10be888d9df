// Stand-in for the analytics library (com.android.tools.analytics), the maker's package: the called members only.
package com.android.tools.analytics

import java.nio.file.Path

/** Where the analytics settings and the journals (the spool directory) are kept. */
object AnalyticsPaths {
  @Volatile private var androidSettingsHomeOverride: String? = null

  /** Keeps the settings and journals under [path] instead of `~/.android`. */
  @JvmStatic
  fun overrideAndroidSettingsHomeDirectory(path: String) {
    androidSettingsHomeOverride = path
  }

  /** The settings home: the override, else `$ANDROID_USER_HOME`, else `~/.android`. */
  @JvmStatic
  val androidSettingsHome: Path
    get() =
      androidSettingsHomeOverride?.let { Path.of(it) }
        ?: System.getenv("ANDROID_USER_HOME")?.let { Path.of(it) }
        ?: Path.of(Environment.instance.getSystemProperty(Environment.SystemProperty.USER_HOME) ?: ".", ".android")

  /** The directory of the usage journals. */
  @JvmStatic
  val spoolDirectory: Path
    get() = androidSettingsHome.resolve("metrics").resolve("spool")
}
