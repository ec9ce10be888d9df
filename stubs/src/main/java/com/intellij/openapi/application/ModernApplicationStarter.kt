// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.openapi.application

import com.intellij.ide.CliResult

/** An `appStarter` extension: gets the launcher's arguments, its own id first. */
abstract class ModernApplicationStarter {
  /** Whether the starter runs without the main window. */
  open val isHeadless: Boolean
    get() = true

  abstract suspend fun start(args: List<String>)

  /** Whether a second launch with this starter's id may hand its command line to the running instance. */
  open fun canProcessExternalCommandLine(): Boolean = false

  open suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    throw UnsupportedOperationException("${javaClass.name} does not process external command lines")
}
