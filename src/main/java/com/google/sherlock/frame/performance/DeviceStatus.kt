/*
 * A closed set of device-discovery states, so a `when` over DeviceStatus can cover every case
 * without an `else` branch.
 */
package com.google.sherlock.frame.performance

import com.google.sherlock.register.Device

sealed class DeviceStatus {
    object PendingDiscovery : DeviceStatus()

    object NoDevices : DeviceStatus()

    data class NoCompatibleDeviceConnected(
        val targetId: String,
    ) : DeviceStatus()

    data class DeviceConnected(
        val device: Device,
        val isUnlocked: Boolean = true,
    ) : DeviceStatus()
}
