// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: opens links in the desktop's browser.
package com.intellij.ide

import java.awt.Desktop
import java.net.URI

object BrowserUtil {
  /**
   * Opens [url] with the desktop's browser (java.awt.Desktop, else xdg-open). With the system
   * property `apa.browser=log` (tests) it only logs the URL.
   */
  @JvmStatic
  fun browse(url: String) {
    if (System.getProperty("apa.browser") == "log") {
      java.util.logging.Logger.getLogger(BrowserUtil::class.java.name).info("Browse $url")
      return
    }
    // Any browser chosen in the IDE's settings is ignored here; IntelliJ honours a configured
    // browser path, while this always goes to the desktop default or xdg-open.
    DesktopOpener.open(url) { Desktop.getDesktop().browse(URI(url)) }
  }
}

/** Runs [desktopAction] where java.awt.Desktop can, else `xdg-open target`; failures are logged. */
internal object DesktopOpener {
  fun open(target: String, desktopAction: () -> Unit) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        desktopAction()
        return
      }
    } catch (e: Exception) {
      // Fall back to xdg-open below.
    }
    try {
      ProcessBuilder("xdg-open", target).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    } catch (e: Exception) {
      java.util.logging.Logger.getLogger(BrowserUtil::class.java.name).warning("Cannot open $target: $e")
    }
  }
}
