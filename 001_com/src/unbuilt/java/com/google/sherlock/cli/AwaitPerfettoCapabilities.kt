package com.google.sherlock.cli

import com.google.sherlock.common.CombinedProgressState.ProgressState
import com.google.sherlock.common.awaitFirstState
import com.google.sherlock.register.Device

internal suspend fun awaitPerfettoCapabilities(targetDevice: Device): ProgressState {
  // Awaits only perfettoCapabilities progress on this device, requesting ProgressState.Success,
  // not packages.
  return awaitFirstState(
    state = targetDevice.initializationProgress.perfettoCapabilities,
    requestedState = ProgressState.Success,
  )
}
