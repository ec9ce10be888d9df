/*
 * Tracks the Android devices offered for recording and the one selected. The list comes from the
 * device manager's flow, sorted by id, and the selection moves to an online device when the
 * current one is gone or offline. Both derived flows watch the selected device's initialization
 * progress through a collector. They start over on each new selection and give null while nothing
 * is selected.
 */
package com.google.sherlock.workflow.capture.newcapture.ui

import com.google.sherlock.common.flatMapLatestToStateFlow
import com.google.sherlock.common.mapToStateFlow
import com.google.sherlock.common.models.DropdownModel
import com.google.sherlock.register.AndroidDeviceInfo
import com.google.sherlock.register.AndroidDeviceManager
import com.google.sherlock.register.Device
import com.intellij.util.application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * The connected devices and the one chosen for the recording: the first online device until the user
 * chooses. [selectedReadyDevice] is the chosen device once its initialization succeeded (possibly
 * with warnings), [selectedDeviceDetails] its details once it fully succeeded.
 */
class DeviceSelectionModel(private val scope: CoroutineScope) : DropdownModel<Device>() {
  private val deviceManager = application.getService(AndroidDeviceManager::class.java)

  val isInitialDeviceDiscoveryDone: StateFlow<Boolean> = deviceManager.isInitialDiscoveryDone

  val selectedReadyDevice: StateFlow<Device?> =
    selectedItem.flatMapLatestToStateFlow(scope, null) { device ->
      device?.let { flow { device.initializationProgress.combinedProgress.collect(SelectedReadyDeviceCollector(this, device)) } } ?: flowOf(null)
    }

  val selectedDeviceDetails: StateFlow<AndroidDeviceInfo?> =
    selectedItem.flatMapLatestToStateFlow(scope, null) { device ->
      device?.let { flow { device.initializationProgress.combinedProgress.collect(SelectedDeviceDetailsCollector(this, device)) } } ?: flowOf(null)
    }

  private val hasReadyDevice = selectedReadyDevice.mapToStateFlow(scope) { it != null }

  init {
    // Sorting by id keeps the order stable, so "the first online device" picks the same one across
    // updates.
    scope.launch { deviceManager.devicesFlow.collect { devices -> setItems(devices.sortedBy { it.id }) } }
  }

  /** An online device is chosen while the chosen one is gone or not online. */
  override fun updateSelectedItemAfterItemsUpdated() {
    val selected = selectedItem.value
    // With [A offline, B online] and A selected, B is chosen. With no online device, the first
    // listed one is chosen even if it is offline, and an empty list selects null.
    if (selected == null || selected !in items.value || selected.status != Device.Status.ONLINE) {
      selectItem(items.value.firstOrNull { it.status == Device.Status.ONLINE } ?: items.value.firstOrNull())
    }
  }

  /** The user chose [device]. */
  fun update(device: Device?) = onItemSelected(device)

  /** Runs the chosen device's initialization again, e.g. after it failed. */
  fun reinitializeSelectedDevice() {
    // Does nothing while no device is selected. The retry runs in scope, so it ends if the scope
    // is cancelled.
    val device = selectedItem.value ?: return
    scope.launch { deviceManager.attemptInitializeOnlineDevice(device, isRetry = true) }
  }

  /** Valid once the chosen device is ready for recording. */
  fun isInputValidFlow(): StateFlow<Boolean> = hasReadyDevice
}
