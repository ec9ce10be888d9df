// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: the IDE's directories.
// The config directory is the system property `idea.config.path`, else `~/.android-performance-analyzer/config`;
// settings are stored in its `options` directory.
package com.intellij.openapi.application

import java.io.File

object PathManager {
  /** The directory the program runs from (its class path root's working directory). */
  @JvmStatic fun getHomePath(): String = File(System.getProperty("user.dir")).absolutePath

  @JvmStatic
  fun getConfigPath(): String =
    System.getProperty("idea.config.path") ?: File(System.getProperty("user.home"), ".android-performance-analyzer/config").path

  @JvmStatic fun getOptionsPath(): String = File(getConfigPath(), "options").path
}
