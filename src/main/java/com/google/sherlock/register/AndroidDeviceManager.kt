/*
 * Discovers Android devices from the connection manager and runs a staged initialization on each
 * one that comes online. A long-lived collector combines the device map with the manager's
 * readiness and passes it to updateDevices; only new or changed devices come back, and the ONLINE
 * ones get their own initialization coroutine. Each initialization runs as a DeviceTask in a
 * per-device queue on DeviceTaskService, after any earlier tasks for that device are cancelled.
 * The stages run in a fixed order and record their state in device.initializationProgress. The
 * combined outcome, together with any failed stages, is then logged as an analytics event.
 */
package com.google.sherlock.register

import com.android.sdklib.AndroidApiLevel
import com.android.tools.profiler.tasks.system.PerfettoCapabilities
import com.android.tools.profiler.tasks.system.PerfettoCapabilitiesUtils
import com.android.tools.profiler.tasks.system.gpu.GpuDataProducer
import com.android.tools.profiler.utils.ApkInfo
import com.android.tools.sherlock.common.analytics.SherlockAnalytics.sherlockEvent
import com.android.tools.sherlock.common.analytics.log
import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.google.common.collect.Sets
import com.google.sherlock.common.CombinedProgressState.ProgressState
import com.google.sherlock.common.CombinedProgressState.ProgressState.Failure
import com.google.sherlock.common.CombinedProgressState.ProgressState.InProgress
import com.google.sherlock.common.CombinedProgressState.ProgressState.Success
import com.google.sherlock.common.createChildScope
import com.google.sherlock.deviceconnection.DeviceConnectionManager
import com.google.sherlock.deviceconnection.connection
import com.google.sherlock.task.DeviceTask
import com.google.sherlock.task.DeviceTaskService
import com.google.sherlock.utils.GFXR_APK_INFO
import com.google.sherlock.utils.SHERLOCK_APK_INFO
import com.google.wireless.android.sdk.stats.SherlockEvent.ApkInstallMetadata
import com.google.wireless.android.sdk.stats.SherlockEvent.ApkInstallMetadata.Apk
import com.google.wireless.android.sdk.stats.SherlockEvent.DeviceInitializedMetadata
import com.google.wireless.android.sdk.stats.SherlockEvent.DeviceInitializedMetadata.DeviceInitializationStatus
import com.google.wireless.android.sdk.stats.SherlockEvent.Type
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.application
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Application service that discovers Android devices and initializes them once they are online.
 */
@Service(Service.Level.APP)
class AndroidDeviceManager(private val scope: CoroutineScope) : DeviceManager() {
  private val LOG = Logger.getInstance(AndroidDeviceManager::class.java.name)

  /** Devices that are currently being initialized (or will be soon) **/
  private val deviceInitializationInProgress: MutableSet<String> = Sets.newConcurrentHashSet()

  /**
   * Backing flag for isInitialDiscoveryDone; the shown code only ever moves it from false to true.
   */
  private val _isInitialDiscoveryDone: MutableStateFlow<Boolean> = MutableStateFlow(false)

  override val isInitialDiscoveryDone: StateFlow<Boolean> = _isInitialDiscoveryDone.asStateFlow()

  /**
   * Looked up once at construction; queues in this service are keyed by device id.
   */
  private val taskService = application.getService(DeviceTaskService::class.java)

  init {
    // Collects for as long as the service scope lives and only stops when that scope is cancelled.
    scope.launch {
      val connectionManager = DeviceConnectionManager.getInstance()
      // While the connection manager is not ready, an empty map is emitted in place of the real
      // one, so updateDevices is handed no devices until readiness.
      connectionManager.devicesFlow(scope)
        .combine(connectionManager.isReady()) { devices, isReady -> if (isReady) devices else emptyMap() }
        .collect { devices ->
          // Only new devices and devices whose status changed come back from updateDevices.
          for (device in updateDevices(devices)) {
            if (device.status == Device.Status.ONLINE) {
              // Launched separately so that a slow initialization does not block the collector
              // from handling later device map emissions.
              scope.launch { attemptInitializeOnlineDevice(device) }
            }
          }
          // The initial discovery is done once the first device map of a ready connection manager
          // is in place, so a lookup right after it finds the connected devices.
          if (connectionManager.isReady().first()) {
            _isInitialDiscoveryDone.value = true
          }
        }
    }
  }

  /**
   * Initializes a device that is considered [Device.Status.ONLINE].
   */
  suspend fun attemptInitializeOnlineDevice(device: Device, isRetry: Boolean = false) {
    // add returns false when the id is already present, so a second call for the same device
    // returns at once, for example when two emissions both report it ONLINE. The id is removed
    // again in the finally block.
    if (!deviceInitializationInProgress.add(device.id)) {
      return
    }
    // Child scope that owns both the task and the status wait; it is cancelled in finally so
    // neither outlives this call.
    val scope = scope.createChildScope()
    // Clears stage states from any earlier attempt so that failures left over from it are not
    // reported for this run.
    device.initializationProgress.reset()

    val task = DeviceTask("Initializing device", scope) {
      initializeOnlineDevice(device, isRetry)
    }
    // Emits null while the task is running, and the combined stage progress once the task reaches
    // Success or Failure.
    val taskStatusReporter = device.initializationProgress.combinedProgress
      .combine(task.status) { progress, taskStatus ->
        // The stage progress only counts once the task itself has finished.
        if (taskStatus is ProgressState.Success || taskStatus is ProgressState.Failure) progress else null
      }

    // Assigned on every path that reaches finally through the try or one of the catches, so the
    // event always has a status.
    lateinit var status: DeviceInitializationStatus
    try {
      // Cancelling first means a previous initialization or other queued work for this device does
      // not run alongside the new queue.
      taskService.cancelAll(device.id)
      taskService.createQueue(device.id, task)

      scope.async {
        taskStatusReporter.filterNotNull().first()
      }.await().let {
        // Success and Warning both map to a successful initialization; any other final state,
        // including Failure, maps to error.
        status = when (it) {
          is ProgressState.Success, is ProgressState.Warning -> DeviceInitializationStatus.DEVICE_INITIALIZATION_STATUS_SUCCESS
          else -> DeviceInitializationStatus.DEVICE_INITIALIZATION_STATUS_ERROR
        }
      }
    }
    catch (e: CancellationException) {
      status = DeviceInitializationStatus.DEVICE_INITIALIZATION_STATUS_CANCELLED
      // Rethrown so that cancellation propagates to the caller; the finally block still logs
      // CANCELLED first.
      throw e
    }
    catch (e: Exception) {
      // Other exceptions are not rethrown; they only turn the reported status into error.
      status = DeviceInitializationStatus.DEVICE_INITIALIZATION_STATUS_ERROR
    }
    finally {
      scope.cancel()
      // Frees the id so that a later call, such as one with isRetry set, can start again.
      deviceInitializationInProgress.remove(device.id)

      sherlockEvent(Type.DEVICE_INITIALIZED)
        .setDeviceInitializedMetadata(DeviceInitializedMetadata.newBuilder()
                                        .setExtendedDeviceInfo(device.getDeviceInfoProto())
                                        .setStatus(status)
                                        .addAllFailedStages(device.initializationProgress.getFailedStages()))
        .log()
    }
  }

  /**
   * Attempt a sequence of device initialization stages.
   */
  private suspend fun initializeOnlineDevice(
    device: Device,
    isRetry: Boolean,
  ) {
    val deviceId = device.id
    LOG.warn("Initializing device: $deviceId")

    device.initializationProgress.sdkCheck.value = InProgress
    try {
      // Each stage follows the same pattern: mark it InProgress, run it, mark it Success, or store
      // the exception message as Failure and rethrow, which ends the task.
      val deviceSdkVersion = connection(device).getSdkVersion()
      device.sdkVersion = deviceSdkVersion
    } catch (e: Exception) {
      device.initializationProgress.sdkCheck.value = e.toProgressState()
      throw e
    }
    LOG.info("Device SDK version: ${device.sdkVersion}")

    // With an SDK level below 31, the SDK check fails and the function returns without throwing,
    // so none of the later stages run.
    if (device.sdkVersion < MIN_SUPPORTED_API_LEVEL) {
      val errorMessage = "Requires SDK version $MIN_SUPPORTED_API_LEVEL or higher"
      device.initializationProgress.sdkCheck.value = Failure(errorMessage)
      return
    }
    device.initializationProgress.sdkCheck.value = Success

    device.initializationProgress.deviceProperties.value = InProgress
    try {
      // All of these property queries share one stage, so a failure in any of them marks
      // deviceProperties as failed.
      device.cpuAbi = connection(device).getCpuAbi()
      LOG.warn("Device ABI: ${device.cpuAbi}")
      device.buildType = Device.BuildType.fromString(connection(device).getBuildType())
      LOG.warn("Device build type: ${device.buildType}")
      device.name.value = connection(device).getDeviceName()
      LOG.warn("Device name: ${device.name.value}")
      device.currentUser = connection(device).getCurrentUser()
      LOG.warn("Device current user id: ${device.currentUser}")
      device.initializationProgress.deviceProperties.value = Success
    } catch (e: Exception) {
      device.initializationProgress.deviceProperties.value = e.toProgressState()
      throw e
    }

    device.initializationProgress.apaApk.value = InProgress
    try {
      LOG.warn("Installing APA APK.")
      installApk(device, SHERLOCK_APK_INFO, Apk.APK_APA)
      device.initializationProgress.apaApk.value = Success
    } catch (e: Exception) {
      device.initializationProgress.apaApk.value = e.toProgressState()
      throw e
    }

    // When the flag is off, the stage is still marked Success, so it never counts as a failed
    // stage.
    if (FeatureFlags.frameProfilerCaptureEnabled.get()) {
      device.initializationProgress.gfxrApk.value = InProgress
      try {
        LOG.warn("Installing GFXR APK.")
        installApk(device, GFXR_APK_INFO, Apk.APK_GFXR_REPLAY)
        device.initializationProgress.gfxrApk.value = Success
      } catch (e: Exception) {
        device.initializationProgress.gfxrApk.value = e.toProgressState()
        throw e
      }
    } else {
      device.initializationProgress.gfxrApk.value = Success
    }

    device.initializationProgress.packages.value = InProgress
    try {
      readPackages(device)
      device.initializationProgress.packages.value = Success
    } catch (e: Exception) {
      device.initializationProgress.packages.value = e.toProgressState()
      throw e
    }

    device.initializationProgress.deviceDetails.value = InProgress
    try {
      // This is the only stage whose failure is not rethrown: the error is logged and
      // initialization carries on.
      readDeviceDetails(device)
      device.initializationProgress.deviceDetails.value = Success
    } catch (e: Exception) {
      device.initializationProgress.deviceDetails.value = e.toProgressState()
      LOG.warn("Failed to read device details", e)
    }

    // Both stages start together, but if getCapabilities throws, only perfettoCapabilities is
    // updated and gpuCounters stays InProgress.
    device.initializationProgress.perfettoCapabilities.value = InProgress
    device.initializationProgress.gpuCounters.value = InProgress
    val capabilities: PerfettoCapabilities
    try {
      capabilities = PerfettoCapabilitiesUtils.getCapabilities(
        connection(device),
        application.getService(GpuDataProducer::class.java),
        isRetry
      )
    } catch (e: Exception) {
      device.initializationProgress.perfettoCapabilities.value = e.toProgressState()
      throw e
    }
    try {
      device.perfettoCapabilities = capabilities
      LOG.warn("From device $deviceId, get $capabilities")
      device.initializationProgress.perfettoCapabilities.value = Success
      // A missing GPU counter descriptor fails only the gpuCounters stage without throwing. For
      // example, capabilities with a null descriptor leave perfettoCapabilities at Success and
      // gpuCounters at Failure.
      device.initializationProgress.gpuCounters.value = if (capabilities.gpuCounterDescriptor != null)
        Success else Failure("Missing GPU counters")
    } catch (e: Exception) {
      device.initializationProgress.perfettoCapabilities.value = e.toProgressState()
      throw e
    }

    LOG.info("Finished device initialization for $deviceId")
  }

  /**
   * Installs the APK and logs exactly one install event: success with the install result,
   * cancelled, or failure. Cancellation and failure are rethrown after logging.
   */
  private suspend fun installApk(device: Device, apkInfo: ApkInfo, apk: Apk) {
    val metrics = try {
      ApkInstallMetrics.success(apk, connection(device).installApk(apkInfo))
    }
    catch (e: CancellationException) {
      logApkInstall(device, ApkInstallMetrics.cancelled(apk))
      throw e
    }
    catch (e: Exception) {
      // Checks the manager's current record rather than the passed object; a device that is no
      // longer known counts as offline.
      val isDeviceOnline = getDevice(device.id)?.status == Device.Status.ONLINE

      logApkInstall(device, ApkInstallMetrics.failure(apk, e, isDeviceOnline))
      throw e
    }

    logApkInstall(device, metrics)
  }

  private fun logApkInstall(device: Device, metadata: ApkInstallMetadata.Builder) {
    sherlockEvent(Type.APK_INSTALL_COMPLETED)
      .setApkInstallMetadata(metadata.setExtendedDeviceInfo(device.getDeviceInfoProto()))
      .log()
  }

  /**
   * Reads the root status and the package details of the device.
   */
  suspend fun readPackages(device: Device) {
    // Root status is stored on the device before AndroidPackageDetailManager is created from it.
    val isRoot = connection(device).isRoot()
    device.isRoot = isRoot
    val packageDetailManager = AndroidPackageDetailManager(device)
    device.packageDetails = packageDetailManager.getPackageDetails()
    // The same package details are kept both in the packageDetails field and in packages.value.
    device.packages.value = device.packageDetails
  }

  suspend fun readDeviceDetails(device: Device) {
    val deviceDetailManager = AndroidDeviceDetailManager(device)
    device.deviceDetails = deviceDetailManager.getDeviceInfo()
  }

  /**
   * Exceptions without a message become Failure("Unknown error").
   */
  fun Exception.toProgressState(): Failure = Failure(message ?: "Unknown error")

  companion object {
    private val MIN_SUPPORTED_API_LEVEL = AndroidApiLevel(31, 0)
  }
}
