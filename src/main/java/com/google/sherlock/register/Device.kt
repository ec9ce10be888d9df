package com.google.sherlock.register

import com.android.sdklib.AndroidApiLevel
import com.android.tools.profiler.tasks.frame.GfxrRecordingMetadata
import com.android.tools.profiler.tasks.system.PerfettoCapabilities
import com.google.sherlock.common.CombinedProgressState
import com.google.sherlock.common.CombinedProgressState.ProgressState
import com.google.sherlock.common.asWarningOnFailure
import com.google.wireless.android.sdk.stats.DeviceInfo
import com.google.wireless.android.sdk.stats.SherlockEvent.DeviceInitializedMetadata
import com.google.wireless.android.sdk.stats.SherlockEvent.DeviceInitializedMetadata.DeviceInitializationStage
import com.google.wireless.android.sdk.stats.SherlockEvent.ExtendedDeviceInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Represents a device together with its status and loaded capabilities.
 */
data class Device(
  val id: String,
  val status: Status = Status.UNKNOWN,
  val model: String?,
) {
  // Name may be set after object creation.
  val name = MutableStateFlow<String?>(null)

  // Progress of each device initialization step.
  val initializationProgress = DeviceInitializationProgress()
  data class DeviceInitializationProgress(
    val sdkCheck: MutableStateFlow<ProgressState> = MutableStateFlow(ProgressState.NotStarted),
    val deviceProperties: MutableStateFlow<ProgressState> = MutableStateFlow(ProgressState.NotStarted),
    val apaApk: MutableStateFlow<ProgressState> = MutableStateFlow(ProgressState.NotStarted),
    val gfxrApk: MutableStateFlow<ProgressState> = MutableStateFlow(ProgressState.NotStarted),
    val packages: MutableStateFlow<ProgressState> = MutableStateFlow(ProgressState.NotStarted),
    val deviceDetails: MutableStateFlow<ProgressState> = MutableStateFlow(ProgressState.NotStarted),
    val perfettoCapabilities: MutableStateFlow<ProgressState> = MutableStateFlow(ProgressState.NotStarted),
    val gpuCounters: MutableStateFlow<ProgressState> = MutableStateFlow(ProgressState.NotStarted)
  ) {
    // Failures of device details and GPU counters only count as warnings.
    val combinedProgress: Flow<ProgressState> = CombinedProgressState(
      sdkCheck,
      deviceProperties,
      apaApk,
      gfxrApk,
      packages,
      deviceDetails.asWarningOnFailure(),
      perfettoCapabilities,
      gpuCounters.asWarningOnFailure(),
    ).combinedProgress

    // Reset all initialization steps to NotStarted
    fun reset() {
      // Values are assigned rather than the flows being replaced, because combinedProgress was
      // built once from these exact flow instances and would stop tracking any new ones.
      sdkCheck.value = ProgressState.NotStarted
      deviceProperties.value = ProgressState.NotStarted
      apaApk.value = ProgressState.NotStarted
      gfxrApk.value = ProgressState.NotStarted
      packages.value = ProgressState.NotStarted
      deviceDetails.value = ProgressState.NotStarted
      perfettoCapabilities.value = ProgressState.NotStarted
      gpuCounters.value = ProgressState.NotStarted
    }

    /**
     * Returns a list of initialization stage enums that have failed.
     */
    fun getFailedStages(): List<DeviceInitializedMetadata.DeviceInitializationStage> {
      // Stages are listed in declaration order. Only Failure counts. Device details and GPU
      // counter failures are still listed here, because the raw values are read and not the
      // warning-mapped flows used by combinedProgress.
      return buildList {
        if (sdkCheck.value is ProgressState.Failure) {
          add(DeviceInitializationStage.DEVICE_INITIALIZATION_STAGE_SDK_CHECK)
        }
        if (deviceProperties.value is ProgressState.Failure) {
          add(DeviceInitializationStage.DEVICE_INITIALIZATION_STAGE_DEVICE_PROPERTIES)
        }
        if (apaApk.value is ProgressState.Failure) {
          add(DeviceInitializationStage.DEVICE_INITIALIZATION_STAGE_APA_APK)
        }
        if (gfxrApk.value is ProgressState.Failure) {
          add(DeviceInitializationStage.DEVICE_INITIALIZATION_STAGE_GFXR_APK)
        }
        if (packages.value is ProgressState.Failure) {
          add(DeviceInitializationStage.DEVICE_INITIALIZATION_STAGE_PACKAGES)
        }
        if (deviceDetails.value is ProgressState.Failure) {
          add(DeviceInitializationStage.DEVICE_INITIALIZATION_STAGE_DEVICE_DETAILS)
        }
        if (perfettoCapabilities.value is ProgressState.Failure) {
          add(DeviceInitializationStage.DEVICE_INITIALIZATION_STAGE_PERFETTO_CAPABILITIES)
        }
        if (gpuCounters.value is ProgressState.Failure) {
          add(DeviceInitializationStage.DEVICE_INITIALIZATION_STAGE_GPU_COUNTERS)
        }
      }
    }
  }

  // [Capability] Packages installed on the device
  lateinit var packageDetails: List<PackageDetails>

  // The packages installed on the device, null until they are read.
  val packages = MutableStateFlow<List<PackageDetails>?>(null)

  // [Capability] Further device details, refer to AndroidDeviceInfo for contents.
  var deviceDetails: AndroidDeviceInfo? = null

  // [Capability] CPU ABI for the device.
  lateinit var cpuAbi: String

  // [Capability] SDK version for the device.
  lateinit var sdkVersion: AndroidApiLevel

  // [Capability] Device perfetto capabilities that may differ based on device
  lateinit var perfettoCapabilities: PerfettoCapabilities

  // [Capability] Build type of the device (e.g., user, userdebug, eng).
  lateinit var buildType: BuildType

  // [Capability] Current user of the device
  lateinit var currentUser: String

  // [Capability] Device is root
  var isRoot: Boolean = false

  enum class BuildType(val value: String) {
    USER("user"),
    USER_DEBUG("userdebug"),
    ENG("eng"),
    UNKNOWN("unknown");

    companion object {
      /**
       * Matching ignores case, so "USERDEBUG" gives USER_DEBUG. Any unrecognized string, including
       * an empty one, falls back to UNKNOWN.
       */
      fun fromString(value: String): BuildType {
        return entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
          ?: UNKNOWN
      }
    }

    /**
     * UNKNOWN counts as not debuggable, so an unparsed build type never enables debug-only
     * behaviour.
     */
    fun isDebuggable(): Boolean {
      return this == USER_DEBUG || this == ENG
    }
  }

  fun getDeviceInfoProto(): ExtendedDeviceInfo {
    val extendedDeviceInfoProtoBuilder = ExtendedDeviceInfo.newBuilder()
    val deviceInfoProtoBuilder = DeviceInfo.newBuilder()

    // Only report device info and PerfettoCapabilities once fields have been loaded.
    // May be empty if not loaded.

    if (::buildType.isInitialized) {
      // The isInitialized checks keep a partly loaded device from throwing
      // UninitializedPropertyAccessException. Fields that are not loaded are simply left unset in
      // the proto.
      deviceInfoProtoBuilder.setBuildType(this.buildType.value)
    }

    // A major version of 0 is treated as not loaded and is not reported.
    if (::sdkVersion.isInitialized && sdkVersion.majorVersion != 0) {
      deviceInfoProtoBuilder.setBuildApiLevelFull(this.sdkVersion.toString())
    }

    // Protobuf setters reject null, so a missing model leaves the field unset.
    if (this.model != null) {
      deviceInfoProtoBuilder.setModel(this.model)
    }

    // Passing a builder snapshots its state at this call, so every deviceInfo field must be set
    // before this line.
    extendedDeviceInfoProtoBuilder.setDeviceInfo(deviceInfoProtoBuilder)

    val details = this.deviceDetails
    if (details != null) {
      val gpuInfoProtoBuilder = ExtendedDeviceInfo.GpuInfo.newBuilder()
      gpuInfoProtoBuilder
        .setGpuVendor(details.gpuInfo.gpuVendor)
        .setGpuName(details.gpuInfo.gpuName)
        .setGpuDriverVersion(details.gpuInfo.gpuDriverVersion)

      extendedDeviceInfoProtoBuilder.setGpuInfo(gpuInfoProtoBuilder)
    }

    if (::perfettoCapabilities.isInitialized) {
      // With no counter descriptor, hasGpuCounters is false and both counts are 0. For example, 10
      // specs with 3 marked selectByDefault report 10 and 3.
      val counters = perfettoCapabilities.gpuCounterDescriptor?.specsList
      val PerfettoCapabilitiesProto = ExtendedDeviceInfo.GpuProfilingCapabilities.newBuilder()
        .setHasGpuCounters(this.perfettoCapabilities.gpuCounterDescriptor != null)
        .setNumGpuCounters(counters?.size ?: 0)
        .setNumGpuCountersSelectedByDefault(
          counters?.filter { it.selectByDefault }?.count() ?: 0
        )
        .setHasRenderStage(this.perfettoCapabilities.hasRenderStage)
        .setHasGpuMemTotal(this.perfettoCapabilities.hasGpuMemTotal)
        .setHasFrameLifecycle(this.perfettoCapabilities.hasFrameLifecycle)

      // Kotlin property assignment here calls setGpuProfilingCapabilities.
      extendedDeviceInfoProtoBuilder.gpuProfilingCapabilities = PerfettoCapabilitiesProto.build()
    }
    return extendedDeviceInfoProtoBuilder.build()
  }

  /** The Perfetto capabilities, or null until they are read. */
  fun perfettoCapabilitiesOrNull(): PerfettoCapabilities? = if (::perfettoCapabilities.isInitialized) perfettoCapabilities else null

  /** What a frame capture made on this device records about it (fields not read yet stay empty). */
  fun toGfxrRecordingMetadata(): GfxrRecordingMetadata =
    GfxrRecordingMetadata(
      deviceId = id,
      deviceModel = model.orEmpty(),
      type = GfxrRecordingMetadata.Type.MANUAL,
      deviceInfo =
        GfxrRecordingMetadata.DeviceInfo(
          cpuAbi = if (::cpuAbi.isInitialized) cpuAbi else "",
          androidApiLevel = if (::sdkVersion.isInitialized) sdkVersion.toString() else "",
          gpuInfo =
            deviceDetails?.gpuInfo?.let { GfxrRecordingMetadata.GpuInfo(it.gpuVendor, it.gpuName, it.gpuDriverVersion) }
              ?: GfxrRecordingMetadata.GpuInfo(),
        ),
    )

  enum class Status {
    UNKNOWN,
    ONLINE,
    UNAUTHORIZED,
    OFFLINE
  }
}
