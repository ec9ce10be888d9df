/*
 * Turns a Boolean flow into connected-device statuses by collecting upstream through
 * DeviceStatusMapCollector, which copies status with each value as isUnlocked.
 */
package com.google.sherlock.frame.performance

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceStatusConnectedFlow(
    private val upstream: Flow<Boolean>,
    private val status: DeviceStatus,
) : Flow<DeviceStatus.DeviceConnected> {

    override suspend fun collect(collector: FlowCollector<DeviceStatus.DeviceConnected>) {
        return upstream.collect(DeviceStatusMapCollector(collector, status))
    }
}
