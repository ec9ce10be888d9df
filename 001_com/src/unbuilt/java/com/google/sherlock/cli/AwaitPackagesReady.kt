package com.google.sherlock.cli

import com.google.sherlock.common.CombinedProgressState.ProgressState
import com.google.sherlock.common.awaitFirstState
import com.google.sherlock.register.AndroidDeviceManager

/**
 * Awaits the packages to be successfully retrieved.
 */
internal suspend fun AndroidProfilerCliStarter.awaitPackagesReady(
  androidDeviceManager: AndroidDeviceManager?,
  deviceId: String,
): ProgressState {
  // androidDeviceManager must be non-null despite its type; null throws NullPointerException
  // before any waiting starts.
  return awaitFirstState(
    state = targetDevice(androidDeviceManager!!, deviceId).initializationProgress.packages,
    requestedState = ProgressState.Success,
  )
}
