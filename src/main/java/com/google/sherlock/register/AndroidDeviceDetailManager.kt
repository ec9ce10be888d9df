package com.google.sherlock.register

import com.android.tools.profiler.deviceconnection.DeviceConnectionUtils
import com.google.sherlock.deviceconnection.connection
import com.google.sherlock.utils.SHERLOCK_APK_INFO
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import org.jetbrains.annotations.VisibleForTesting

class AndroidDeviceDetailManager(private val device: Device) {
  /**
   * Per-instance counter, so file names are unique only within this object.
   */
  private val requestIndex = AtomicInteger(1)

  /** Ask device to run Sherlock's "write_device_info" endpoint to collect a variety of device info
   * data. Then create a [AndroidDeviceInfo] object from the json data written to a device file. */
  suspend fun getDeviceInfo(): AndroidDeviceInfo {
    // Each call to getDeviceInfo will use a different file name to prevent concurrent call conflicts.
    val fileIndex = requestIndex.getAndIncrement()
    val jsonFile = "sherlock_device_info_files_$fileIndex.json"
    val deviceFile = "files/$jsonFile"
    // Clears a file left under this name by an earlier run, so the read sees only this request's
    // output.
    device.connection.deletePackageFile(SHERLOCK_APK_INFO.packageName, deviceFile, device.currentUser)
    device.connection.startForegroundService(
      WRITE_DEVICE_INFO_FILE_ACTION,
      mapOf("output_file" to jsonFile)
    )
    // The cast throws on a null or non-String result, skipping the cleanup delete below.
    val jsonContent = DeviceConnectionUtils.readPackageFile(
      device.connection, SHERLOCK_APK_INFO.packageName, deviceFile, device.currentUser, 100, 100L
    ) as String
    device.connection.deletePackageFile(SHERLOCK_APK_INFO.packageName, deviceFile, device.currentUser)
    return decodeJson(jsonContent)
  }

  companion object {
    private val WRITE_DEVICE_INFO_FILE_ACTION =
      "com.google.androidperformanceanalyzer.action.WRITE_DEVICE_INFO_FILE"

    /**
     * Default Json settings reject keys not declared in AndroidDeviceInfo.
     */
    @VisibleForTesting
    internal fun decodeJson(json: String): AndroidDeviceInfo = Json.decodeFromString(json)
  }
}
