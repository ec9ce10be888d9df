// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here.
package com.intellij.ide

/** What a command line handed to a running instance returns: an exit code and a message. */
data class CliResult(val exitCode: Int, val message: String?)
