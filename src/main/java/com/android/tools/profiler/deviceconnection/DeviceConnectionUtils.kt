/*
 * Builds on DeviceConnection to handle files inside an app's private data directory, which the
 * shell reaches only through run-as, and adds a helper for colon-separated global settings.
 * Transfers with the host go through a temporary file in /data/local/tmp. pushPackageFile pushes
 * the file there and copies it in with run-as; pullPackageFile copies it out with run-as and then
 * pulls it. Both delete the temporary file in a finally block.
 */
package com.android.tools.profiler.deviceconnection

import com.android.tools.profiler.deviceconnection.adb.AdbLibUtils.ShellCommandFailedException
import java.nio.file.Path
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
    // Every attempt but the last one swallows ShellCommandFailedException. With attempts 3 and
    // delayMillis 200, two failures wait 400 ms in total before a final try whose exception
    // reaches the caller. An attempts value of 1 or less means a single try.
    repeat(attempts - 1) {
      try {
        return connection.shell(command)
      } catch (e: ShellCommandFailedException) {
        // Other exceptions, cancellation included, are not caught and end the retries.
        delay(delayMillis)
      }
    }
    return connection.shell(command)
  }

  /** The absolute path of [relativePath] in the data directory of [packageName] for [user]. */
  fun getAbsolutePackagePath(packageName: String, user: String, relativePath: String) = "/data/user/$user/$packageName/$relativePath"

  /**
   * Copies the host file [hostPath] to [relativePath] in the data directory of [packageName]: an
   * app's data directory is reached through `run-as`, so the file goes through a temporary file.
   */
  suspend fun pushPackageFile(connection: DeviceConnection, hostPath: Path, packageName: String, user: String, relativePath: String) {
    // The temporary name is the host file's name, so config.txt is staged as
    // /data/local/tmp/config.txt.
    val tempPath = "$TEMP_DIR/${hostPath.fileName}"
    connection.pushFile(hostPath, tempPath)
    try {
      // The directory part of relativePath: "a/b/c.txt" gives "a/b", and "c.txt" gives nothing.
      val directory = relativePath.substringBeforeLast('/', "")
      // mkdir -p runs as the app, so the new directories belong to the app.
      if (directory.isNotEmpty()) connection.shell("run-as $packageName --user $user mkdir -p $directory")
      connection.shell("run-as $packageName --user $user cp $tempPath $relativePath")
    } finally {
      // Runs whether or not the copy succeeded.
      connection.deleteFile(tempPath)
    }
  }

  /**
   * Copies [relativePath] of the data directory of [packageName] to the host file [hostPath]
   * (through a temporary file); deletes it from the device afterwards when [deleteAfterPull].
   */
  suspend fun pullPackageFile(
    connection: DeviceConnection,
    packageName: String,
    user: String,
    relativePath: String,
    hostPath: Path,
    deleteAfterPull: Boolean,
  ) {
    // The temporary name is the last path segment, so "files/trace.bin" becomes
    // /data/local/tmp/trace.bin.
    val tempPath = "$TEMP_DIR/${relativePath.substringAfterLast('/')}"
    // The shell, not the app, writes the temporary file.
    connection.shell("run-as $packageName --user $user cat $relativePath > $tempPath")
    try {
      connection.pullFile(tempPath, hostPath)
    } finally {
      connection.deleteFile(tempPath)
    }
    // Reached only when the pull succeeded, because a failed pull throws before this line.
    if (deleteAfterPull) connection.deletePackageFile(packageName, relativePath, user)
  }

  private const val TEMP_DIR = "/data/local/tmp"
}

/** Adds [value] to the colon-separated list in the global setting [setting], unless it is listed already. */
suspend fun addToGlobalSetting(connection: DeviceConnection, setting: String, value: String) {
  // An unset setting gives an empty list, and empty items such as those from "::" are dropped.
  val values = connection.getGlobalSetting(setting)?.split(':')?.filter { it.isNotEmpty() }.orEmpty()
  // For "a:b" and value c the setting becomes "a:b:c"; a value that is already listed leaves the
  // setting untouched.
  if (value !in values) connection.setGlobalSetting(setting, (values + value).joinToString(":"))
}

/** See [DeviceConnectionUtils.readPackageFile]. */
suspend fun DeviceConnection.readPackageFile(packageName: String, path: String, user: String, attempts: Int, delayMillis: Long) =
  DeviceConnectionUtils.readPackageFile(this, packageName, path, user, attempts, delayMillis)
