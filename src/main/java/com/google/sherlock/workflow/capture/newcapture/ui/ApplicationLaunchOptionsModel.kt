/*
 * Drives the application-launch part of a new-capture form. It watches the selected device and
 * launch mode, loads that device's packages, filters them by debuggability, and fills the
 * application and activity dropdowns. The selected application, selected activity and extra
 * arguments combine into a launch target. Package loads run as coroutines on the given scope, and
 * a generation counter lets only the newest load publish its results and clear the loading flag.
 * Stored per-device options from initialState are reapplied after each load and merged back when
 * state is persisted.
 */
package com.google.sherlock.workflow.capture.newcapture.ui

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import com.android.tools.profiler.core.LaunchTarget
import com.google.common.base.Strings
import com.google.common.collect.Maps
import com.google.sherlock.common.combineToStateFlow
import com.google.sherlock.common.mapToStateFlow
import com.google.sherlock.common.textStateFlow
import com.google.sherlock.common.models.DropdownModel
import com.google.sherlock.register.AndroidDeviceManager
import com.google.sherlock.register.Device
import com.google.sherlock.register.PackageDetails
import com.google.sherlock.workflow.common.types.LaunchTargetWithMetadata
import com.intellij.util.getApplication
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/** Controls the application launch options for a new capture. */
class ApplicationLaunchOptionsModel(
  private val device: StateFlow<Device?>,
  private val launchMode: StateFlow<LaunchOptionsModel.LaunchMode>,
  private val scope: CoroutineScope,
  private val requireDebuggableAppOrDevice: Boolean = false,
  private val initialState: ApplicationLaunchOptionsState? = null,
) {
  /**
   * Dropdown choices for filtering packages; toString returns the display text, so the dropdown
   * shows that text.
   */
  enum class ApplicationFilterOption(private val displayName: String) {
    DEBUGGABLE_ONLY("Debuggable"),
    SHOW_ALL("All");

    override fun toString(): String = displayName
  }

  /**
   * Inner class, so it can read packageDetails and activityModel and drive the activity dropdown
   * from the chosen application.
   */
  inner class ApplicationModel : DropdownModel<String?>() {
    /**
     * Any filter selection re-reads the device's packages, so the application list is rebuilt
     * under the new filter.
     */
    val applicationFilterDropdownModel =
      DropdownModel(
        null,
        listOf(ApplicationFilterOption.DEBUGGABLE_ONLY, ApplicationFilterOption.SHOW_ALL),
        onItemSelected = { refreshApplicationPackages() },
      )

    override fun selectItem(application: String?) {
      super.selectItem(application)
      if (application != null) {
        val activities = packageDetails[application]?.activities.orEmpty()
        val activityNames = activities.map { it.name }.sorted()
        // Picks the activity flagged isDefault, else the alphabetically first name. For activities
        // "B" (default) and "A", "B" is chosen; with no default, "A" is chosen.
        val defaultActivity = activities.firstOrNull { it.isDefault == true }?.name ?: activityNames.firstOrNull()
        activityModel.setItems(activityNames)
        if (defaultActivity != null) {
          activityModel.selectItem(defaultActivity)
        }
      } else {
        // With no application selected the activity list is emptied, so launchTarget becomes null.
        activityModel.setItems(emptyList())
      }
    }

    /**
     * In ATTACH mode a refreshed item list passes null to onItemSelected instead of running the
     * base handling, so no application stays chosen.
     */
    override fun updateSelectedItemAfterItemsUpdated() {
      if (launchMode.value == LaunchOptionsModel.LaunchMode.ATTACH) {
        onItemSelected(null)
      } else {
        super.updateSelectedItemAfterItemsUpdated()
      }
    }
  }

  /**
   * Resolved from the IntelliJ application-level service registry.
   */
  private val androidDeviceManager = getApplication().getService(AndroidDeviceManager::class.java)

  /**
   * Starts true, so hasValidInputs stays false in LAUNCH mode until the first load finishes.
   */
  private val _isLoading = MutableStateFlow(true)
  val isLoading = _isLoading.asStateFlow()

  private val _showUnrootedNotice = MutableStateFlow(false)
  val showUnrootedNotice = _showUnrootedNotice.asStateFlow()

  /**
   * True only when a device is present and no load is running; isUiEnabled also requires LAUNCH
   * mode.
   */
  private val deviceLoaded = device.mapToStateFlow(scope) { it != null }.combineToStateFlow(isLoading, scope) { deviceSelected, isLoading -> deviceSelected && !isLoading }
  val isUiEnabled = launchMode.mapToStateFlow(scope) { it == LaunchOptionsModel.LaunchMode.LAUNCH }.combineToStateFlow(deviceLoaded, scope, Boolean::and)

  val applicationModel = ApplicationModel()
  val activityModel = DropdownModel<String?>()

  val additionalArgs = TextFieldState()
  val additionalArgsText = additionalArgs.textStateFlow(scope)
  val additionalArgsEnabled = activityModel.selectedItem.mapToStateFlow(scope) { selectedActivity -> selectedActivity != null }

  /**
   * Keyed by package name and replaced as a whole by each load that finishes as the newest.
   */
  private var packageDetails: Map<String, PackageDetails> = emptyMap()

  /**
   * Incremented each time a load starts; a load compares against it to know whether it is still
   * the newest.
   */
  private var packageLoadGeneration = 0

  init {
    scope.launch {
      // Order matters: filter options and the filter selection are set before the load starts,
      // because the load reads the selected filter when it filters packages.
      device.collect { device ->
        updateFilterOptions(device)
        updateFilterSelection(device)
        updatePackageDetails(device)
      }
    }

    scope.launch {
      // Entering LAUNCH mode reloads packages; any other mode clears the application, which also
      // empties the activities.
      launchMode.collect { launchMode ->
        if (launchMode == LaunchOptionsModel.LaunchMode.LAUNCH) {
          updatePackageDetails(device.value)
        } else {
          applicationModel.clearSelection()
        }
      }
    }
  }

  /**
   * Non-null only when both an application and an activity are selected; an empty argument string
   * becomes null.
   */
  val launchTarget =
    applicationModel.selectedItem.combineToStateFlow(activityModel.selectedItem, additionalArgsText, scope) { application, activity, additionalArgs ->
      if (application != null && activity != null) {
        LaunchTarget.create(application, activity, Strings.emptyToNull(additionalArgs))
      } else {
        null
      }
    }
  /**
   * Pairs the target with the PackageDetails of its package from the latest load.
   */
  val launchTargetWithMetadata =
    launchTarget.mapToStateFlow(scope) { target ->
      target?.let { LaunchTargetWithMetadata(it, packageDetails[it.packageName]!!) }
    }

  /**
   * Outside LAUNCH mode inputs always count as valid; in LAUNCH mode a target is needed and no
   * load may be running.
   */
  val hasValidInputs =
    launchMode.combineToStateFlow(launchTarget, isLoading, scope) { launchMode, launchTarget, isLoading ->
      if (launchMode == LaunchOptionsModel.LaunchMode.LAUNCH) {
        launchTarget != null && !isLoading
      } else {
        true
      }
    }

  /**
   * Starts from every stored device's options and changes only the current device's entry. With
   * stored {A, B}, current device B and no target, the result is {A}. With no device, the stored
   * map is returned as it is.
   */
  fun getValidPersistableState(): ApplicationLaunchOptionsState {
    val launchTarget = launchTarget.value
    val deviceOptions =
      launchTarget?.let {
        ApplicationLaunchOptionsState.DeviceLaunchOptions(
          onlyShowDebuggableApps = applicationModel.applicationFilterDropdownModel.selectedItem.value == ApplicationFilterOption.DEBUGGABLE_ONLY,
          packageName = it.packageName,
          activity = it.activity,
          additionalArgs = it.additionalArgs,
        )
      }

    val newDeviceLaunchOptions =
      buildMap {
        initialState?.deviceLaunchOptions?.let { putAll(it) }
        val deviceId = device.value?.id
        if (deviceId != null) {
          if (deviceOptions != null) {
            put(deviceId, deviceOptions)
          } else {
            remove(deviceId)
          }
        }
      }

    return ApplicationLaunchOptionsState(newDeviceLaunchOptions)
  }

  /**
   * Does nothing without a device. It re-reads packages through the device manager, then rebuilds
   * the filter options and the package list. The filter selection is left unchanged.
   */
  fun refreshApplicationPackages() {
    device.value?.let { device ->
      scope.launch {
        _isLoading.value = true
        androidDeviceManager.readPackages(device)
        updateFilterOptions(device)
        updatePackageDetails(device)
      }
    }
  }

  private fun updateFilterOptions(device: Device?) {
    applicationModel.applicationFilterDropdownModel.setSelectableItems(
      if (canProfileAllApps(device)) {
        setOf(ApplicationFilterOption.SHOW_ALL, ApplicationFilterOption.DEBUGGABLE_ONLY)
      } else {
        setOf(ApplicationFilterOption.DEBUGGABLE_ONLY)
      },
    )

    // The notice shows only when a debuggable app or device is required, the device build is
    // debuggable, and isRoot is explicitly false; a null isRoot hides it.
    _showUnrootedNotice.value = requireDebuggableAppOrDevice && isDebuggable(device) && device?.isRoot == false
  }

  /**
   * Order of precedence: a stored true gives Debuggable; a stored false gives All only if the
   * device can profile all apps. With no stored preference, All is chosen for a debuggable build
   * that can profile all apps. Every other case gets Debuggable.
   */
  private fun updateFilterSelection(device: Device?) {
    val initialFilterPreference = initialState?.deviceLaunchOptions?.get(device?.id)?.onlyShowDebuggableApps
    applicationModel.applicationFilterDropdownModel.selectItem(
      when {
        // If there's a stored preference, use it
        initialFilterPreference == true -> ApplicationFilterOption.DEBUGGABLE_ONLY
        initialFilterPreference == false && canProfileAllApps(device) -> ApplicationFilterOption.SHOW_ALL

        // If there's no stored preference, default to Show All for non-release builds that can be
        // profiled
        isDebuggable(device) && canProfileAllApps(device) -> ApplicationFilterOption.SHOW_ALL

        else -> ApplicationFilterOption.DEBUGGABLE_ONLY
      },
    )
  }

  /**
   * Always true when debuggability is not required; otherwise the device must report root.
   */
  private fun canProfileAllApps(device: Device?) = !requireDebuggableAppOrDevice || device?.isRoot == true

  private fun isDebuggable(device: Device?) = device?.buildType?.isDebuggable() ?: false

  /**
   * Example: load 1 starts, then load 2 starts and the generation becomes 2. When load 1 finishes
   * it sees the mismatch, discards its packages and leaves isLoading alone. Load 2 then publishes
   * its packages and clears the flag.
   */
  private fun updatePackageDetails(device: Device?) {
    val generation = ++packageLoadGeneration
    scope.launch {
      try {
        _isLoading.value = true
        val packages =
          device?.let {
            awaitPackageDetails(device)
              // Only keep applications that have activities
              .filter { it.activities?.isNotEmpty() == true }
              // Filter out applications that don't match the dropdown filter
              .filter {
                when (applicationModel.applicationFilterDropdownModel.selectedItem.value) {
                  ApplicationFilterOption.SHOW_ALL -> true
                  ApplicationFilterOption.DEBUGGABLE_ONLY -> it.app.debuggable
                  // With no filter selected, no packages are listed.
                  null -> false
                }
              }
          } ?: emptyList()

        // A newer load has started; its result takes precedence.
        if (generation != packageLoadGeneration) return@launch

        // Guava's uniqueIndex throws if two packages share a name.
        this@ApplicationLaunchOptionsModel.packageDetails = Maps.uniqueIndex(packages) { it.name }
        applicationModel.setItems(packageDetails.keys.sorted())

        // Restore the stored launch options for this device if its package is still available
        initialState?.deviceLaunchOptions?.get(device?.id)?.takeIf { packageDetails.containsKey(it.packageName) }?.let { options ->
          applicationModel.selectItem(options.packageName)
          // The stored activity is reselected only if the package still lists it; otherwise the
          // default chosen by selectItem stays.
          options.activity?.takeIf { it in activityModel.items.value }?.also { activity -> activityModel.selectItem(activity) }
          // With no stored arguments the field is set to empty, which replaces any earlier text.
          additionalArgs.setTextAndPlaceCursorAtEnd(options.additionalArgs ?: "")
        }
      } finally {
        // In finally so loading ends after success, failure, timeout or cancellation, re-enabling
        // the UI and validation. Only the most recent load clears the flag.
        if (generation == packageLoadGeneration) {
          _isLoading.value = false
        }
      }
    }
  }

  /** Waits up to 10 seconds for the device's packages; returns an empty list on timeout. */
  private suspend fun awaitPackageDetails(device: Device): List<PackageDetails> =
    withTimeoutOrNull(10.seconds) { device.packages.filterNotNull().first() } ?: emptyList()

  /**
   * Returns the name unchanged when no application is selected or the activity is unknown, and
   * appends " (default)" when the activity is flagged as the default.
   */
  fun getActivityDisplayName(activityName: String): String {
    val packageName = applicationModel.selectedItem.value ?: return activityName
    val activity = packageDetails[packageName]?.activities?.firstOrNull { it.name == activityName }
    return if (activity?.isDefault == true) "$activityName (default)" else activityName
  }
}
