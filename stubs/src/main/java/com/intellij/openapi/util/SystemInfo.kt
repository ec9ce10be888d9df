// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: facts about the OS.
package com.intellij.openapi.util

object SystemInfo {
  @JvmField val OS_NAME: String = System.getProperty("os.name")

  @JvmField val OS_VERSION: String = System.getProperty("os.version").lowercase()

  private val osName: String = OS_NAME.lowercase()

  @JvmField val isWindows: Boolean = osName.startsWith("windows")

  @JvmField val isMac: Boolean = osName.startsWith("mac")

  @JvmField val isLinux: Boolean = osName.startsWith("linux")
}
