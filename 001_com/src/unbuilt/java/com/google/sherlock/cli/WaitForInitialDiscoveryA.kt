package com.google.sherlock.cli

import com.google.sherlock.common.awaitFirstState
import com.google.sherlock.register.AndroidDeviceManager

/**
 * Awaits isInitialDiscoveryDone reaching true and returns whatever awaitFirstState returns.
 */
internal suspend fun waitForInitialDiscoveryA(androidDeviceManager: AndroidDeviceManager) =
  awaitFirstState(
    state = androidDeviceManager.isInitialDiscoveryDone,
    requestedState = true,
  )
