package com.google.sherlock.cli

import com.google.sherlock.common.awaitFirstState
import com.google.sherlock.register.AndroidDeviceManager

/**
 * Same wait as waitForInitialDiscoveryA: isInitialDiscoveryDone with requested state true.
 */
internal suspend fun waitForInitialDiscoveryB(androidDeviceManager: AndroidDeviceManager) =
  awaitFirstState(
    state = androidDeviceManager.isInitialDiscoveryDone,
    requestedState = true,
  )
