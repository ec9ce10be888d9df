package com.google.sherlock.register

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.jetbrains.annotations.VisibleForTesting
import java.util.concurrent.ConcurrentHashMap

abstract class DeviceManager {
  /** Returns the currently discovered devices as a set */
  fun getDevices(): Set<Device> = devices.values.toSet()

  /** Returns the Device specified by deviceId, or null if it does not exist. */
  fun getDevice(deviceId: String): Device? = devices[deviceId]

  /** This flow emits 'true' once the initial discovery of devices has completed. */
  abstract val isInitialDiscoveryDone: StateFlow<Boolean>

  private val devices = ConcurrentHashMap<String, Device>()
  private val _devicesFlow = MutableStateFlow<List<Device>>(listOf())
  val devicesFlow = _devicesFlow.asStateFlow()

  @VisibleForTesting
  fun updateDevices(discoveredDevices: Map<String, Device>): List<Device> =
    // A device discovery may find new devices, update / remove active devices. The
    // synchronization keeps the removal, update and published list consistent.
    synchronized(devices) {
      // Remove devices that are no longer discovered.
      devices.entries.removeAll { (serial, _) -> serial !in discoveredDevices }
      // An id not yet stored compares against a null status, so it counts as new. A known device
      // with an unchanged status is neither replaced nor returned.
      val newOrUpdatedDevices = discoveredDevices.filter { (id, d) -> devices[id]?.status != d.status }
      devices.putAll(newOrUpdatedDevices)

      // A copied list is published, so later map changes don't alter what collectors hold.
      _devicesFlow.value = devices.values.toList()

      // Removed devices are not part of this result.
      newOrUpdatedDevices.values.toList()
    }
}
