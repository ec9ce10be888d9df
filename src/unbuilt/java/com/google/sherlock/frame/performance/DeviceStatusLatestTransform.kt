package com.google.sherlock.frame.performance

import com.google.sherlock.deviceconnection.connection

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * For a [DeviceStatus.DeviceConnected] input, emits the device's unlocked flow mapped together with
 * the input status; otherwise the input is emitted unprocessed.
 */
val DeviceStatusLatestTransform: suspend FlowCollector<DeviceStatus>.(DeviceStatus) -> Unit = { input ->
  emitAll(
    when (input) {
      is DeviceStatus.DeviceConnected ->
        DeviceStatusUnlockedFlow(input.device.connection().isUnlockedFlow(), input)
      else -> flowOf(input)
    }
  )
}
