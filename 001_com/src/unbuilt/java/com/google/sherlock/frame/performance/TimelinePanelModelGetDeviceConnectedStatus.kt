package com.google.sherlock.frame.performance

private class TimelinePanelModelGetDeviceConnectedStatus() {
  /**
   * Every status except PendingDiscovery counts as connected.
   */
  suspend operator fun invoke(deviceStatus: DeviceStatus): Boolean = deviceStatus !is DeviceStatus.PendingDiscovery
}
