package com.android.tools.profiler.deviceconnection

import com.android.tools.profiler.deviceconnection.adb.AdbLibUtils.ShellCommandFailedException
import kotlinx.coroutines.delay

object DeviceConnectionUtils {
  /**
   * Reads [path], relative to the data directory of [packageName] for [user], as text. An app
   * writes such files on its own time, so a missing file is read again up to [attempts] times,
   * [delayMillis] apart.
   */
  suspend fun readPackageFile(
    connection: DeviceConnection,
    packageName: String,
    path: String,
    user: String,
    attempts: Int,
    delayMillis: Long,
  ): String {
    val command = "run-as $packageName --user $user cat $path"
    repeat(attempts - 1) {
      try {
        return connection.shell(command)
      } catch (e: ShellCommandFailedException) {
        delay(delayMillis)
      }
    }
    return connection.shell(command)
  }
}

/** See [DeviceConnectionUtils.readPackageFile]. */
suspend fun DeviceConnection.readPackageFile(packageName: String, path: String, user: String, attempts: Int, delayMillis: Long) =
  DeviceConnectionUtils.readPackageFile(this, packageName, path, user, attempts, delayMillis)
