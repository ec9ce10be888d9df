// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.application

/** An `appStarter` extension: gets the launcher's arguments, its own id first. */
abstract class ModernApplicationStarter {
  /** Whether the starter runs without the main window. */
  open val isHeadless: Boolean
    get() = true

  abstract suspend fun start(args: List<String>)
}
