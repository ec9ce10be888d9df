/*
 * Wraps adblib's shellAsText so that a failed command surfaces as ShellCommandFailedException,
 * carrying the command, the exit code and the combined output, instead of coming back as ordinary
 * output.
 */
package com.android.tools.profiler.deviceconnection.adb

import com.android.adblib.AdbSession
import com.android.adblib.DeviceSelector
import com.android.adblib.shellAsText

object AdbLibUtils {
  /** A shell command ended with a non-zero exit code, or answered with an error. */
  class ShellCommandFailedException(val command: String, val exitCode: Int, val output: String) :
    Exception("Shell command '$command' failed (exit code $exitCode): $output")

  /** Runs [command] on [device] and returns its standard output. */
  suspend fun shell(session: AdbSession, device: DeviceSelector, command: String): String {
    /**
     * stdout and stderr are collected separately, and the exit code is kept.
     */
    val output = session.deviceServices.shellAsText(device, command)
    // Some commands (am) report an error on stdout and still exit with 0.
    if (output.exitCode != 0 || output.stdout.startsWith("Error")) {
      // stderr comes before stdout in the reported output.
      throw ShellCommandFailedException(command, output.exitCode, (output.stderr + output.stdout).trim())
    }
    return output.stdout
  }
}
