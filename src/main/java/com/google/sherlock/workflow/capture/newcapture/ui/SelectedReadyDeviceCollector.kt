package com.google.sherlock.workflow.capture.newcapture.ui

import com.google.sherlock.common.CombinedProgressState
import com.google.sherlock.register.Device

import kotlinx.coroutines.flow.FlowCollector

// Emits the device only while its progress state is a success or a warning.
class SelectedReadyDeviceCollector<T>(
  private val collector: FlowCollector<Device?>,
  private val device: Device,
) : FlowCollector<T> {
  /**
   * The value must be a ProgressState, or the cast throws. States other than success or warning
   * emit null.
   */
  override suspend fun emit(value: T) {
    collector.emit(when (value as CombinedProgressState.ProgressState) {
      is CombinedProgressState.ProgressState.Success,
      is CombinedProgressState.ProgressState.Warning -> device
      else -> null
    })
  }
}
