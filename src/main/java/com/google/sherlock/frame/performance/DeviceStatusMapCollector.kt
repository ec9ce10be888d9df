package com.google.sherlock.frame.performance

import kotlinx.coroutines.flow.FlowCollector

/**
 * status must be a DeviceConnected, or every emit throws ClassCastException.
 */
class DeviceStatusMapCollector(
    private val thisUnsafeFlow: FlowCollector<DeviceStatus.DeviceConnected>,
    private val status: DeviceStatus,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // The mapped status is always a connected device; only the unlock state changes.
        return thisUnsafeFlow.emit((status as DeviceStatus.DeviceConnected).copy(isUnlocked = value))
    }
}
