/*
 * Resolves the plugins directory, paths under the sources root and OS-specific names from system
 * properties. isRunningFromSources must be true before resolvePathFromSourcesRoot is called, since
 * that reads the same property.
 */
package com.android.tools.sherlock.common.system.utils

import java.nio.file.Path

/**
 * Where the plug-in's programs live. The launcher sets `sherlock.plugins.path`; a checkout of the
 * sources sets `sherlock.sources.root` instead, and then paths resolve under it.
 */
object SherlockPathManager {
  private const val PLUGINS_PATH = "sherlock.plugins.path"
  private const val SOURCES_ROOT = "sherlock.sources.root"

  /**
   * Without the property, the plugins folder falls back to a fixed location under the user's home
   * directory.
   */
  fun getPluginsPath(): String =
    System.getProperty(PLUGINS_PATH) ?: Path.of(System.getProperty("user.home"), ".android-performance-analyzer", "plugins").toString()

  fun isRunningFromSources(): Boolean = System.getProperty(SOURCES_ROOT) != null

  fun resolvePathFromSourcesRoot(path: String): Path = Path.of(System.getProperty(SOURCES_ROOT), path)

  /**
   * Any OS name not starting with windows or mac, e.g. FreeBSD, is treated as linux.
   */
  fun getOsDirName(): String {
    val os = System.getProperty("os.name").lowercase()
    return when {
      os.startsWith("windows") -> "windows"
      os.startsWith("mac") -> "darwin"
      else -> "linux"
    }
  }

  fun getOsExeExtension(): String = if (getOsDirName() == "windows") ".exe" else ""
}
