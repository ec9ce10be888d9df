// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.util.io

object OSAgnosticPathUtil {
  /** Replaces a leading `~` (alone or before a separator) with the user's home. */
  @JvmStatic
  fun expandUserHome(path: String): String =
    if (path == "~" || path.startsWith("~/") || path.startsWith("~\\")) System.getProperty("user.home") + path.substring(1) else path
}
