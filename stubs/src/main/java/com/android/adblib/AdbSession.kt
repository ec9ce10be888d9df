// Stand-in for adblib (com.android.adblib), the maker's package: the called members only. Its session
// reaches no adb server: the devices are the stand-in devices configured from a file (StandInDevices.kt).
package com.android.adblib

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** What a session needs from the program that hosts it. */
open class AdbSessionHost : AutoCloseable {
  override fun close() {}
}

class AdbSession private constructor(val host: AdbSessionHost) : AutoCloseable {
  val deviceServices = AdbDeviceServices(this)

  internal val tracker = ConnectedDevicesTracker(StandInDevices.all.map { ConnectedDevice(this, it) })

  override fun close() {}

  companion object {
    @JvmStatic fun create(host: AdbSessionHost): AdbSession = AdbSession(host)
  }
}

/** Tracks the devices connected to the session's adb server. */
val AdbSession.connectedDevicesTracker: ConnectedDevicesTracker
  get() = tracker

class ConnectedDevicesTracker internal constructor(devices: List<ConnectedDevice>) {
  /**
   * The list is fixed when the session is made and never changes, unlike adblib, whose tracker
   * emits a new list as devices connect and disconnect.
   */
  val connectedDevices: StateFlow<List<ConnectedDevice>> = MutableStateFlow(devices).asStateFlow()
}

class ConnectedDevice internal constructor(val session: AdbSession, internal val device: StandInDevice) {
  val deviceInfoFlow: StateFlow<DeviceInfo> = device.deviceInfo
}

data class DeviceInfo(val serialNumber: String, val deviceState: DeviceState, val model: String?)

enum class DeviceState { ONLINE, OFFLINE, UNAUTHORIZED }

class DeviceSelector private constructor(val serialNumber: String) {
  override fun toString() = "device '$serialNumber'"

  companion object {
    @JvmStatic fun fromSerialNumber(serialNumber: String) = DeviceSelector(serialNumber)
  }
}

/** The adb server answered a request with FAIL. */
class AdbFailResponseException(message: String) : IOException(message)

/** The services of the devices reached through the session. */
class AdbDeviceServices internal constructor(val session: AdbSession) {
  internal fun device(selector: DeviceSelector): StandInDevice {
    val device = StandInDevices.all.firstOrNull { it.serial == selector.serialNumber }
      ?: throw AdbFailResponseException("device '${selector.serialNumber}' not found")
    if (device.deviceInfo.value.deviceState != DeviceState.ONLINE) {
      throw AdbFailResponseException("device ${device.deviceInfo.value.deviceState.name.lowercase()}")
    }
    return device
  }
}

data class ShellCommandOutput(val stdout: String, val stderr: String, val exitCode: Int)

/** Runs [command] in the device's shell and returns its whole output. */
suspend fun AdbDeviceServices.shellAsText(device: DeviceSelector, command: String): ShellCommandOutput =
  withContext(Dispatchers.IO) { device(device).shell(command).let { ShellCommandOutput(String(it.stdout), it.stderr, it.exitCode) } }

class RemoteFileMode private constructor(val modeBits: Int) {
  companion object {
    @JvmField val DEFAULT = RemoteFileMode("644".toInt(8))
  }
}

/** Sends the host file [sourcePath] to [remoteFilePath] on the device. */
suspend fun AdbDeviceServices.syncSend(device: DeviceSelector, sourcePath: Path, remoteFilePath: String, remoteFileMode: RemoteFileMode) {
  // The remoteFileMode argument is ignored here and the device stores only the bytes, unlike
  // adblib, which sends the mode with the file.
  device(device).writeFile(remoteFilePath, Files.readAllBytes(sourcePath))
}

/** Receives the device file [remoteFilePath] into the host file [destinationPath]. */
suspend fun AdbDeviceServices.syncRecv(device: DeviceSelector, remoteFilePath: String, destinationPath: Path) {
  val bytes = device(device).readFile(remoteFilePath) ?: throw AdbFailResponseException("remote object '$remoteFilePath' does not exist")
  Files.write(destinationPath, bytes)
}
