/*
 * Implements DeviceConnection by turning each operation into an adb shell command or an adblib
 * sync transfer on the device chosen by serial. Most commands go through AdbLibUtils.shell, which
 * throws on a non-zero exit or a reply that starts with Error. pm path, pidof, ls and pm install
 * call shellAsText directly, because their exit code or text is an answer to read, not a failure
 * to throw. installApk chains several of these calls: query the package, compare hashes, push,
 * install, then grant.
 */
package com.android.tools.profiler.deviceconnection

import com.android.adblib.AdbSession
import com.android.adblib.DeviceSelector
import com.android.adblib.RemoteFileMode
import com.android.adblib.shellAsText
import com.android.adblib.syncRecv
import com.android.adblib.syncSend
import com.android.sdklib.AndroidApiLevel
import com.android.tools.profiler.deviceconnection.adb.AdbLibUtils
import com.android.tools.profiler.deviceconnection.adb.AdbLibUtils.ShellCommandFailedException
import com.android.tools.profiler.logging.ProfilerLogManager
import com.android.tools.profiler.utils.ApkInfo
import com.android.tools.profiler.utils.ApkInstallException
import com.android.tools.profiler.utils.ApkInstallKind
import com.android.tools.profiler.utils.ApkInstallOutcome
import com.android.tools.profiler.utils.ApkInstallStep
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.TimeSource

/** A [DeviceConnection] over an adblib session: shell commands and sync transfers. */
class AdbDeviceConnection(override val serial: String, private val session: AdbSession) : DeviceConnection {
  /**
   * Built once from the serial; every command and transfer targets this selector.
   */
  private val device = DeviceSelector.fromSerialNumber(serial)

  override suspend fun shell(command: String): String = AdbLibUtils.shell(session, device, command)

  /**
   * toInt throws NumberFormatException when the property is empty or not a number.
   */
  override suspend fun getSdkVersion() = AndroidApiLevel(getProperty("ro.build.version.sdk").toInt())

  override suspend fun getCpuAbi() = getProperty("ro.product.cpu.abi")

  override suspend fun getBuildType() = getProperty("ro.build.type")

  override suspend fun getDeviceName() = getGlobalSetting("device_name")

  /**
   * The shell output ends with a newline, so it is trimmed: "0\n" becomes "0".
   */
  override suspend fun getCurrentUser() = shell("am get-current-user").trim()

  /**
   * Compares the trimmed uid printed by id -u with 0, the root uid.
   */
  override suspend fun isRoot() = shell("id -u").trim() == "0"

  override suspend fun getProperty(name: String) = shell("getprop $name").trim()

  override suspend fun setProperty(name: String, value: String) {
    // Single quotes keep a value that contains spaces as one shell argument.
    shell("setprop $name '$value'")
  }

  /**
   * Clearing writes an empty value rather than removing the property.
   */
  override suspend fun clearProperty(name: String) = setProperty(name, "")

  /** `settings get` answers "null" for a setting that is not set. */
  override suspend fun getGlobalSetting(name: String) = shell("settings get global $name").trim().takeUnless { it == "null" }

  override suspend fun setGlobalSetting(name: String, value: String) {
    shell("settings put global $name '$value'")
  }

  override suspend fun deleteGlobalSetting(name: String) {
    shell("settings delete global $name")
  }

  override suspend fun deleteFile(path: String, recursive: Boolean) {
    // rm -f keeps a missing path from failing the command; recursive adds -r for directories.
    shell(if (recursive) "rm -rf $path" else "rm -f $path")
  }

  /**
   * Uses adblib's sync protocol with the default remote file mode rather than the shell.
   */
  override suspend fun pushFile(localPath: Path, remotePath: String) =
    session.deviceServices.syncSend(device, localPath, remotePath, RemoteFileMode.DEFAULT)

  override suspend fun pullFile(remotePath: String, localPath: Path) = session.deviceServices.syncRecv(device, remotePath, localPath)

  override suspend fun deletePackageFile(packageName: String, path: String, user: String) {
    // run-as runs rm as the app's user so it can reach the app's private files.
    shell("run-as $packageName --user $user rm -f $path")
  }

  /** `pm path` prints `package:<path>`, and exits with 1 for a package that is not installed. */
  override suspend fun getApkPath(packageName: String): String? {
    // Called through shellAsText rather than shell, so the exit code 1 for a missing package gives
    // null instead of an exception.
    val output = session.deviceServices.shellAsText(device, "pm path $packageName")
    // Takes the first line that starts with package:, so "package:/data/app/x/base.apk" yields
    // "/data/app/x/base.apk".
    return output.stdout.lines().firstOrNull { it.startsWith("package:") }?.removePrefix("package:")?.trim()
  }

  /** `pidof` exits with 1 when no process has the name. */
  override suspend fun isPackageRunning(packageName: String) =
    session.deviceServices.shellAsText(device, "pidof $packageName").exitCode == 0

  override suspend fun stopPackage(packageName: String) {
    // Used before a launch and again in cleanup, so the app never keeps running from an earlier
    // state.
    shell("am force-stop $packageName")
  }

  /**
   * Skips the install when the device's APK has the same SHA-256 as the local file. Otherwise it
   * pushes the APK to TEMP_DIR, runs pm install and always deletes the temporary copy, then grants
   * app ops and permissions. The vars below record what a failing step knew at that moment.
   */
  override suspend fun installApk(apkInfo: ApkInfo): ApkInstallOutcome {
    // A monotonic mark, so the elapsed time is not affected by changes to the wall clock.
    val start = TimeSource.Monotonic.markNow()
    // Stays null until the install kind is decided, so a failure during the query or hash step
    // reports no kind.
    var kind: ApkInstallKind? = null
    // Set when the uninstall done after a signature clash did not print Success.
    var previousUninstallFailed = false
    // The pm error code of the last install attempt, attached to any later failure.
    var pmInstallErrorCode: String? = null

    // Each step's failure is reported with the step and what was known when it failed.
    suspend fun <T> step(step: ApkInstallStep, block: suspend () -> T): T =
      try {
        block()
      } catch (e: CancellationException) {
        // Cancellation passes through unwrapped so that coroutine cancellation still works.
        throw e
      } catch (e: Exception) {
        // Reads the vars at the moment of failure; a GRANT_APPOPS failure, for example, carries
        // the final kind and error code.
        throw ApkInstallException(step, e, start.elapsedNow(), previousUninstallFailed, kind, pmInstallErrorCode)
      }

    val packageName = apkInfo.packageName
    // A failure here is reported as QUERY_PACKAGE; a null result means the package is not
    // installed.
    val installedPath = step(ApkInstallStep.QUERY_PACKAGE) { getApkPath(packageName) }
    if (installedPath != null) {
      val upToDate = step(ApkInstallStep.HASH_CHECK) {
        // sha256sum prints "<hash>  <path>"; the text before the first space is compared with the
        // local file's lowercase hex digest.
        shell("sha256sum $installedPath").substringBefore(' ').trim() == sha256(apkInfo.path)
      }
      if (upToDate) {
        // An identical APK is neither reinstalled nor granted its app ops and permissions again.
        return ApkInstallOutcome(ApkInstallKind.SKIPPED_UP_TO_DATE, start.elapsedNow(), false)
      }
    }
    // FRESH when pm path found nothing, REINSTALL when a different copy is installed.
    val installKind = if (installedPath == null) ApkInstallKind.FRESH else ApkInstallKind.REINSTALL
    kind = installKind

    // Named after the package, so com.example.app is staged as
    // /data/local/tmp/com.example.app.apk.
    val remotePath = "$TEMP_DIR/$packageName.apk"
    step(ApkInstallStep.PUSH) { pushFile(apkInfo.path, remotePath) }
    // The finally block removes the pushed copy even when the install fails.
    try {
      step(ApkInstallStep.PM_INSTALL) {
        // -r replaces an existing install and -t allows test-only APKs; stdout and stderr are
        // joined because the failure text may be on either stream.
        var output = session.deviceServices.shellAsText(device, "pm install -r -t $remotePath").let { it.stdout + it.stderr }
        if (pmErrorCode(output) == "INSTALL_FAILED_UPDATE_INCOMPATIBLE") {
          // The installed copy is signed with another key: it has to go before this one can come in.
          LOG.warn("Reinstalling $packageName on $serial: ${output.trim()}")
          // The uninstall result is only recorded; the second install decides whether this step
          // succeeds.
          previousUninstallFailed = !session.deviceServices.shellAsText(device, "pm uninstall $packageName").stdout.contains("Success")
          output = session.deviceServices.shellAsText(device, "pm install -r -t $remotePath").let { it.stdout + it.stderr }
        }
        // Stored in the outer var so that the exception built by step carries it.
        pmInstallErrorCode = pmErrorCode(output)
        // Success alone is not enough, because any "Failure [CODE" also fails the step: "Failure
        // [INSTALL_FAILED_INVALID_APK: ...]" gives the code INSTALL_FAILED_INVALID_APK.
        if (pmInstallErrorCode != null || !output.contains("Success")) {
          // Exit code 0 is passed because the failure is judged from the text, not from the exit
          // status.
          throw ShellCommandFailedException("pm install -r -t $remotePath", 0, output.trim())
        }
      }
    } finally {
      deleteFile(remotePath)
    }
    // Sets each app op to allow one command at a time; the first command that fails ends the step.
    step(ApkInstallStep.GRANT_APPOPS) { apkInfo.appOps.forEach { shell("appops set $packageName $it allow") } }
    step(ApkInstallStep.GRANT_PM_PERMISSIONS) { apkInfo.permissions.forEach { shell("pm grant $packageName $it") } }
    return ApkInstallOutcome(installKind, start.elapsedNow(), previousUninstallFailed)
  }

  override suspend fun startForegroundService(action: String, extras: Map<String, String>) {
    // Each extra becomes " --es key value", so an action A with {mode: fast} gives "am
    // start-foreground-service -a A --es mode fast"; keys and values are passed unquoted.
    shell("am start-foreground-service -a $action" + extras.entries.joinToString("") { " --es ${it.key} ${it.value}" })
  }

  override suspend fun startActivity(packageName: String, activity: String, args: String?) {
    // trim removes the trailing space left when args is null, giving "am start -n pkg/.Main".
    shell("am start -n $packageName/$activity ${args.orEmpty()}".trim())
  }

  override suspend fun wake() {
    shell("input keyevent KEYCODE_WAKEUP")
  }

  override suspend fun unlock() {
    shell("wm dismiss-keyguard")
  }

  /** `ls` fails when nothing matches the glob. */
  override suspend fun listPackageFiles(packageName: String, glob: String, user: String): List<String> {
    val output = session.deviceServices.shellAsText(device, "run-as $packageName --user $user ls -1 $glob")
    // Any non-zero exit, including no file matching the glob, gives an empty list; blank lines are
    // dropped.
    return if (output.exitCode != 0) emptyList() else output.stdout.lines().map { it.trim() }.filter { it.isNotEmpty() }
  }

  override suspend fun setFixedPerformanceMode(enabled: Boolean) {
    shell("cmd power set-fixed-performance-mode-enabled $enabled")
  }

  override suspend fun killProcess(processName: String) {
    // pkill exits non-zero when no process matches, and shell turns that into an exception.
    shell("pkill $processName")
  }

  override suspend fun recordPerfettoTrace(configPath: String, outputPath: String) {
    // --txt reads the config as a text proto; the call suspends until perfetto exits.
    shell("perfetto --txt -c $configPath -o $outputPath")
  }

  override suspend fun makeDirectory(path: String) {
    // -p creates missing parents and does not fail when the directory already exists.
    shell("mkdir -p $path")
  }

  override suspend fun pullDirectory(remotePath: String, localPath: Path) {
    // Trailing slashes are removed so the prefix stripped below matches: "/sdcard/out/" becomes
    // "/sdcard/out".
    val root = remotePath.trimEnd('/')
    // find lists regular files at any depth, one path per line, and no directory entries.
    for (file in shell("find $root -type f").lines().map { it.trim() }.filter { it.isNotEmpty() }) {
      // "/sdcard/out/a/b.txt" maps to localPath/a/b.txt.
      val target = localPath.resolve(file.removePrefix("$root/"))
      // Parent directories are created per file, because find reports no directories.
      Files.createDirectories(target.parent)
      pullFile(file, target)
    }
  }

  companion object {
    private val LOG = ProfilerLogManager.getLogger(AdbDeviceConnection::class.java)

    /** Where APKs wait for `pm install`. */
    private const val TEMP_DIR = "/data/local/tmp"

    /** `pm install` answers `Failure [<CODE>: <message>]` when it fails. */
    private fun pmErrorCode(output: String): String? =
      Regex("""Failure \[([A-Z_]+)""").find(output)?.groupValues?.get(1)

    /**
     * Reads the whole APK into memory and hex-encodes the digest in lowercase to match sha256sum's
     * output.
     */
    private fun sha256(path: Path): String =
      MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(path)).joinToString("") { "%02x".format(it) }
  }
}
