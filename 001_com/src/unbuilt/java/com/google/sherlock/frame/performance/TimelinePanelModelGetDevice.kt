package com.google.sherlock.frame.performance

import com.google.sherlock.common.CombinedProgressState
import com.google.sherlock.common.awaitFirstState
import com.google.sherlock.register.Device

private class TimelinePanelModelGetDevice(private val device: Device) {
  /**
   * Suspends until the device's combined initialization progress reports Success.
   */
  suspend operator fun invoke(): CombinedProgressState.ProgressState =
    device.initializationProgress.combinedProgress.awaitFirstState(CombinedProgressState.ProgressState.Success)
}
