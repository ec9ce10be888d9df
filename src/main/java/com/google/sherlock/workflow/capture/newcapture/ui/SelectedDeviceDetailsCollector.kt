/*
 * Maps each progress state to a single value for the wrapped collector, either the device's
 * details or null.
 */
package com.google.sherlock.workflow.capture.newcapture.ui

import com.google.sherlock.common.CombinedProgressState
import com.google.sherlock.register.AndroidDeviceInfo
import com.google.sherlock.register.Device

import kotlinx.coroutines.flow.FlowCollector

// Emits the device's details only while its progress state is a success.
class SelectedDeviceDetailsCollector<T>(
  private val collector: FlowCollector<AndroidDeviceInfo?>,
  private val device: Device,
) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    // Any value that is not a ProgressState fails this cast with a ClassCastException.
    collector.emit(when (value as CombinedProgressState.ProgressState) {
      is CombinedProgressState.ProgressState.Success -> device.deviceDetails
      else -> null
    })
  }
}
