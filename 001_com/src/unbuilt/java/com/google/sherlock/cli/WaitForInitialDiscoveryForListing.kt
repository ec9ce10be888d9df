package com.google.sherlock.cli

import com.google.sherlock.common.awaitFirstState
import com.google.sherlock.register.AndroidDeviceManager

/**
 * Listing path awaits the same isInitialDiscoveryDone true state before continuing.
 */
internal suspend fun waitForInitialDiscoveryForListing(
  androidDeviceManager: AndroidDeviceManager,
) = awaitFirstState(
  state = androidDeviceManager.isInitialDiscoveryDone,
  requestedState = true,
)
