/*
 * An application-wide device service. Callers get it through getInstance, ask it for a connection
 * by device id, and watch the device map and readiness as flows.
 */
package com.google.sherlock.deviceconnection

import com.android.tools.profiler.deviceconnection.DeviceConnection
import com.google.sherlock.register.Device
import com.intellij.util.application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/** Finds the devices and hands out the connections to them (application service). */
interface DeviceConnectionManager {
  fun getConnection(deviceId: String): DeviceConnection

  /** The connected devices by id, updated as they come, go or change state. */
  fun devicesFlow(scope: CoroutineScope): Flow<Map<String, Device>>

  /** Whether the connection to the devices is up. */
  fun isReady(): Flow<Boolean>

  companion object {
    // Asks the IntelliJ application's service container on every call; nothing is cached here.
    fun getInstance(): DeviceConnectionManager = application.getService(DeviceConnectionManager::class.java)
  }
}
