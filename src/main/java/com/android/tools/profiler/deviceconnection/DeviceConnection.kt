/*
 * Abstracts the device operations that the profiler needs, so recording helpers depend on this
 * interface rather than on adb; AdbDeviceConnection implements it with shell commands and sync
 * transfers. Every call suspends and targets the single device named by serial. Operations on a
 * package take a user id, such as the one from getCurrentUser, because app data directories are
 * kept per user.
 */
package com.android.tools.profiler.deviceconnection

import com.android.sdklib.AndroidApiLevel
import com.android.tools.profiler.utils.ApkInfo
import com.android.tools.profiler.utils.ApkInstallOutcome
import java.nio.file.Path

/** A connection to one Android device: its shell, properties, settings, files, packages and apps. */
interface DeviceConnection {
  /**
   * Identifies the one device that every call targets.
   */
  val serial: String

  /** Runs [command] in the device's shell and returns its output; a failed command throws. */
  suspend fun shell(command: String): String

  /**
   * AdbDeviceConnection parses this from the ro.build.version.sdk property.
   */
  suspend fun getSdkVersion(): AndroidApiLevel

  /**
   * The primary ABI, for example arm64-v8a.
   */
  suspend fun getCpuAbi(): String

  /** The build type, such as `user`, `userdebug` or `eng`. */
  suspend fun getBuildType(): String

  /** The name the user gave the device, or null when it has none. */
  suspend fun getDeviceName(): String?

  /** The id of the user in the foreground. */
  suspend fun getCurrentUser(): String

  /** Whether the shell runs as root. */
  suspend fun isRoot(): Boolean

  /**
   * The trimmed value of a system property.
   */
  suspend fun getProperty(name: String): String

  /**
   * Sets a system property; the value reaches the shell as one quoted argument.
   */
  suspend fun setProperty(name: String, value: String)

  /**
   * Resets the property to an empty value rather than removing it.
   */
  suspend fun clearProperty(name: String)

  /** The value of a global setting, or null when it is not set. */
  suspend fun getGlobalSetting(name: String): String?

  suspend fun setGlobalSetting(name: String, value: String)

  /**
   * Removes the setting, so getGlobalSetting then returns null.
   */
  suspend fun deleteGlobalSetting(name: String)

  /**
   * With recursive false only one file is removed; in AdbDeviceConnection a missing path is not an
   * error.
   */
  suspend fun deleteFile(path: String, recursive: Boolean = false)

  /**
   * Copies a host file to a path on the device.
   */
  suspend fun pushFile(localPath: Path, remotePath: String)

  /**
   * Copies a device file to a path on the host.
   */
  suspend fun pullFile(remotePath: String, localPath: Path)

  /** Deletes [path], relative to the data directory of [packageName] for [user]. */
  suspend fun deletePackageFile(packageName: String, path: String, user: String)

  /** The path of the installed APK of [packageName], or null when it is not installed. */
  suspend fun getApkPath(packageName: String): String?

  suspend fun isPackageRunning(packageName: String): Boolean

  /**
   * Force-stops every process of the package.
   */
  suspend fun stopPackage(packageName: String)

  /** Installs the APK unless the same one is installed already, and grants what it needs. */
  suspend fun installApk(apkInfo: ApkInfo): ApkInstallOutcome

  /** Starts the foreground service that handles [action], with [extras] as string extras. */
  suspend fun startForegroundService(action: String, extras: Map<String, String>)

  /** Starts [activity] of [packageName]; [args] are added to the `am start` command line. */
  suspend fun startActivity(packageName: String, activity: String, args: String? = null)

  /**
   * Turns the screen on.
   */
  suspend fun wake()

  /**
   * Dismisses the keyguard.
   */
  suspend fun unlock()

  /** The files matching [glob], relative to the data directory of [packageName] for [user]; empty when none match. */
  suspend fun listPackageFiles(packageName: String, glob: String, user: String): List<String>

  /** Fixes the CPU and GPU clocks (where the device supports it), for steady timings. */
  suspend fun setFixedPerformanceMode(enabled: Boolean)

  /** Ends the processes named [processName]; throws when none runs. */
  suspend fun killProcess(processName: String)

  /**
   * Records a Perfetto trace with the text config at [configPath] into [outputPath], both on the
   * device; returns once the recording is over (its duration passed or it was killed).
   */
  suspend fun recordPerfettoTrace(configPath: String, outputPath: String)

  /**
   * A recursive deleteFile, inherited unless an implementation overrides it.
   */
  suspend fun deleteDirectory(path: String) = deleteFile(path, true)

  /**
   * Creates the directory and any missing parents.
   */
  suspend fun makeDirectory(path: String)

  /** Copies the files under the device directory [remotePath] into [localPath], keeping their relative paths. */
  suspend fun pullDirectory(remotePath: String, localPath: Path)
}
