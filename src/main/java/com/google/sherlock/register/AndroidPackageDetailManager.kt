/*
 * Fetches details of the packages installed on the device by having the Sherlock app write them to
 * a JSON file and then reading that file back. Each request takes a new file name from a
 * per-instance counter, deletes any stale copy, starts the app's foreground service with that
 * name, reads the file, deletes it, and decodes it. Decoding rejects data that is not a
 * PackageFileRoot, but only logs a format version other than 1.
 */
package com.google.sherlock.register

import com.android.tools.profiler.deviceconnection.readPackageFile
import com.google.sherlock.deviceconnection.connection
import com.google.sherlock.utils.SHERLOCK_APK_INFO
import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import org.jetbrains.annotations.VisibleForTesting

/**
 * Retrieves the details of the packages installed on the device
 * by asking the Sherlock app to write them to a file.
 */
class AndroidPackageDetailManager(private val device: Device) {

  /**
   * A decoded root whose packages field is null gives an empty list, not an error.
   */
  suspend fun getPackageDetails(): List<PackageDetails> {
    return getPackageFileRoot().packages ?: emptyList()
  }

  private suspend fun getPackageFileRoot(): PackageFileRoot {
    // The counter starts at 1, so the first file is sherlock_package_files_1.json. Each call on
    // one manager gets a distinct file name.
    val idx = requestIndex.getAndIncrement()
    val fileName = "sherlock_package_files_$idx.json"
    val filePath = "files/$fileName"

    // Ensure stale file is deleted
    connection(device).deletePackageFile(SHERLOCK_APK_INFO.packageName, filePath, device.currentUser)

    connection(device).startForegroundService(
      WRITE_PACKAGES_FILE_ACTION,
      mapOf("output_file" to fileName)
    )

    // The file is read only after the service has been started with the same file name, so this
    // order must be kept.
    val packageInfo = connection(device).readPackageFile(
      SHERLOCK_APK_INFO.packageName,
      filePath,
      device.currentUser,
      100,
      100
    )

    // Remove the file once its content has been read.
    connection(device).deletePackageFile(SHERLOCK_APK_INFO.packageName, filePath, device.currentUser)

    return decodeJson(packageInfo)
  }

  companion object {
    private val WRITE_PACKAGES_FILE_ACTION = "${SHERLOCK_APK_INFO.packageName}.action.WRITE_PACKAGES_FILE"
    private val LOG = Logger.getInstance(AndroidPackageDetailManager::class.java.name)

    @VisibleForTesting
    internal fun decodeJson(json: String): PackageFileRoot {
      val data = Json.decodeFromString<PackageFileRoot>(json)
      check(isPackageFileRoot(data)) { "Unexpected data format for package info, got {${json.substring(0, 20)}}" }
      return data
    }

    private fun isPackageFileRoot(data: Any): Boolean {
      if (data !is PackageFileRoot) {
        return false
      }
      // A different version is still returned to the caller. It is only logged at debug level.
      if (data.formatVersion != 1) {
        LOG.debug("Unknown format version: ${data.formatVersion}, expected version 1")
      }
      return true
    }
  }

  private val requestIndex = AtomicInteger(1)
}
