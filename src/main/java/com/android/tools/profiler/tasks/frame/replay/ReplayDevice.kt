/*
 * Pairs a replay with its device connection; serial is read from the connection each time.
 */
package com.android.tools.profiler.tasks.frame.replay

import com.android.tools.profiler.deviceconnection.DeviceConnection

/** The device a capture is replayed on. */
class ReplayDevice(val connection: DeviceConnection) {
  val serial: String
    get() = connection.serial
}
