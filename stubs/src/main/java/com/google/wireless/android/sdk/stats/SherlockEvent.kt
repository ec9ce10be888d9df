// Stand-in for the analytics protos (com.google.wireless.android.sdk.stats), the maker's package: the called members only.
package com.google.wireless.android.sdk.stats

/** One analytics event of the plug-in: its type and the metadata of that type. */
data class SherlockEvent(
  val type: Type,
  val deviceInitializedMetadata: DeviceInitializedMetadata?,
  val apkInstallMetadata: ApkInstallMetadata?,
  val deviceTaskEventMetadata: DeviceTaskEventMetadata?,
) {
  enum class Type { UNKNOWN_EVENT_TYPE, DEVICE_INITIALIZED, APK_INSTALL_COMPLETED, DEVICE_TASK_EVENT }

  class Builder internal constructor() {
    private var type = Type.UNKNOWN_EVENT_TYPE
    private var deviceInitializedMetadata: DeviceInitializedMetadata? = null
    private var apkInstallMetadata: ApkInstallMetadata? = null
    private var deviceTaskEventMetadata: DeviceTaskEventMetadata? = null

    fun setType(value: Type) = apply { type = value }

    fun setDeviceInitializedMetadata(value: DeviceInitializedMetadata.Builder) = apply { deviceInitializedMetadata = value.build() }

    fun setApkInstallMetadata(value: ApkInstallMetadata.Builder) = apply { apkInstallMetadata = value.build() }

    fun setDeviceTaskEventMetadata(value: DeviceTaskEventMetadata.Builder) = apply { deviceTaskEventMetadata = value.build() }

    fun build() = SherlockEvent(type, deviceInitializedMetadata, apkInstallMetadata, deviceTaskEventMetadata)
  }

  /** The device with its GPU and its GPU profiling capabilities. */
  data class ExtendedDeviceInfo(val deviceInfo: DeviceInfo?, val gpuInfo: GpuInfo?, val gpuProfilingCapabilities: GpuProfilingCapabilities?) {
    class Builder internal constructor() {
      private var deviceInfo: DeviceInfo? = null
      private var gpuInfo: GpuInfo? = null
      var gpuProfilingCapabilities: GpuProfilingCapabilities? = null

      fun setDeviceInfo(value: DeviceInfo.Builder) = apply { deviceInfo = value.build() }

      fun setGpuInfo(value: GpuInfo.Builder) = apply { gpuInfo = value.build() }

      fun build() = ExtendedDeviceInfo(deviceInfo, gpuInfo, gpuProfilingCapabilities)
    }

    data class GpuInfo(val gpuVendor: String, val gpuName: String, val gpuDriverVersion: String) {
      class Builder internal constructor() {
        private var gpuVendor = ""
        private var gpuName = ""
        private var gpuDriverVersion = ""

        fun setGpuVendor(value: String) = apply { gpuVendor = value }

        fun setGpuName(value: String) = apply { gpuName = value }

        fun setGpuDriverVersion(value: String) = apply { gpuDriverVersion = value }

        fun build() = GpuInfo(gpuVendor, gpuName, gpuDriverVersion)
      }

      companion object {
        @JvmStatic fun newBuilder() = Builder()
      }
    }

    data class GpuProfilingCapabilities(
      val hasGpuCounters: Boolean,
      val numGpuCounters: Int,
      val numGpuCountersSelectedByDefault: Int,
      val hasRenderStage: Boolean,
      val hasGpuMemTotal: Boolean,
      val hasFrameLifecycle: Boolean,
    ) {
      class Builder internal constructor() {
        private var hasGpuCounters = false
        private var numGpuCounters = 0
        private var numGpuCountersSelectedByDefault = 0
        private var hasRenderStage = false
        private var hasGpuMemTotal = false
        private var hasFrameLifecycle = false

        fun setHasGpuCounters(value: Boolean) = apply { hasGpuCounters = value }

        fun setNumGpuCounters(value: Int) = apply { numGpuCounters = value }

        fun setNumGpuCountersSelectedByDefault(value: Int) = apply { numGpuCountersSelectedByDefault = value }

        fun setHasRenderStage(value: Boolean) = apply { hasRenderStage = value }

        fun setHasGpuMemTotal(value: Boolean) = apply { hasGpuMemTotal = value }

        fun setHasFrameLifecycle(value: Boolean) = apply { hasFrameLifecycle = value }

        fun build() =
          GpuProfilingCapabilities(hasGpuCounters, numGpuCounters, numGpuCountersSelectedByDefault, hasRenderStage, hasGpuMemTotal, hasFrameLifecycle)
      }

      companion object {
        @JvmStatic fun newBuilder() = Builder()
      }
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()
    }
  }

  data class DeviceInitializedMetadata(
    val extendedDeviceInfo: ExtendedDeviceInfo?,
    val status: DeviceInitializationStatus,
    val failedStagesList: List<DeviceInitializationStage>,
  ) {
    enum class DeviceInitializationStatus {
      DEVICE_INITIALIZATION_STATUS_UNKNOWN,
      DEVICE_INITIALIZATION_STATUS_SUCCESS,
      DEVICE_INITIALIZATION_STATUS_ERROR,
      DEVICE_INITIALIZATION_STATUS_CANCELLED,
    }

    enum class DeviceInitializationStage {
      DEVICE_INITIALIZATION_STAGE_UNKNOWN,
      DEVICE_INITIALIZATION_STAGE_SDK_CHECK,
      DEVICE_INITIALIZATION_STAGE_DEVICE_PROPERTIES,
      DEVICE_INITIALIZATION_STAGE_APA_APK,
      DEVICE_INITIALIZATION_STAGE_GFXR_APK,
      DEVICE_INITIALIZATION_STAGE_PACKAGES,
      DEVICE_INITIALIZATION_STAGE_DEVICE_DETAILS,
      DEVICE_INITIALIZATION_STAGE_PERFETTO_CAPABILITIES,
      DEVICE_INITIALIZATION_STAGE_GPU_COUNTERS,
    }

    class Builder internal constructor() {
      private var extendedDeviceInfo: ExtendedDeviceInfo? = null
      private var status = DeviceInitializationStatus.DEVICE_INITIALIZATION_STATUS_UNKNOWN
      private val failedStages = mutableListOf<DeviceInitializationStage>()

      fun setExtendedDeviceInfo(value: ExtendedDeviceInfo) = apply { extendedDeviceInfo = value }

      fun setStatus(value: DeviceInitializationStatus) = apply { status = value }

      fun addAllFailedStages(values: Iterable<DeviceInitializationStage>) = apply { failedStages += values }

      fun build() = DeviceInitializedMetadata(extendedDeviceInfo, status, failedStages.toList())
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()
    }
  }

  data class ApkInstallMetadata(
    val apk: Apk,
    val status: ApkInstallStatus,
    val kind: ApkInstallKind,
    val durationMs: Int,
    val previousUninstallFailed: Boolean,
    val failedStep: ApkInstallStep,
    val failureCause: ApkInstallFailureCause,
    val pmInstallError: PmInstallError,
    val extendedDeviceInfo: ExtendedDeviceInfo?,
  ) {
    enum class Apk { APK_UNKNOWN, APK_APA, APK_GFXR_REPLAY }

    enum class ApkInstallStatus { APK_INSTALL_STATUS_UNKNOWN, APK_INSTALL_STATUS_SUCCESS, APK_INSTALL_STATUS_CANCELLED, APK_INSTALL_STATUS_ERROR }

    enum class ApkInstallKind {
      APK_INSTALL_KIND_UNKNOWN,
      APK_INSTALL_KIND_SKIPPED_UP_TO_DATE,
      APK_INSTALL_KIND_FRESH,
      APK_INSTALL_KIND_REINSTALL,
    }

    enum class ApkInstallStep {
      APK_INSTALL_STEP_UNKNOWN,
      APK_INSTALL_STEP_QUERY_PACKAGE,
      APK_INSTALL_STEP_HASH_CHECK,
      APK_INSTALL_STEP_PUSH,
      APK_INSTALL_STEP_PM_INSTALL,
      APK_INSTALL_STEP_GRANT_APPOPS,
      APK_INSTALL_STEP_GRANT_PM_PERMISSIONS,
    }

    enum class ApkInstallFailureCause {
      APK_INSTALL_FAILURE_CAUSE_UNKNOWN,
      APK_INSTALL_FAILURE_CAUSE_DEVICE_DISCONNECTED,
      APK_INSTALL_FAILURE_CAUSE_SHELL_COMMAND_FAILED,
      APK_INSTALL_FAILURE_CAUSE_HOST_FILE_MISSING,
      APK_INSTALL_FAILURE_CAUSE_TIMEOUT,
    }

    /** `pm install` failures: `INSTALL_FAILED_<X>` codes map to `PM_INSTALL_ERROR_<X>`. */
    enum class PmInstallError {
      PM_INSTALL_ERROR_UNKNOWN,
      PM_INSTALL_ERROR_OTHER,
      PM_INSTALL_ERROR_BAD_CERTIFICATES,
      PM_INSTALL_ERROR_PARSE_FAILED,
      PM_INSTALL_ERROR_INSUFFICIENT_STORAGE,
      PM_INSTALL_ERROR_UPDATE_INCOMPATIBLE,
      PM_INSTALL_ERROR_VERSION_DOWNGRADE,
      PM_INSTALL_ERROR_OLDER_SDK,
      PM_INSTALL_ERROR_NO_MATCHING_ABIS,
      PM_INSTALL_ERROR_USER_RESTRICTED,
      PM_INSTALL_ERROR_ABORTED,
      PM_INSTALL_ERROR_INVALID_APK,
      PM_INSTALL_ERROR_TEST_ONLY,
    }

    class Builder internal constructor() {
      private var apk = Apk.APK_UNKNOWN
      private var status = ApkInstallStatus.APK_INSTALL_STATUS_UNKNOWN
      private var kind = ApkInstallKind.APK_INSTALL_KIND_UNKNOWN
      private var durationMs = 0
      private var previousUninstallFailed = false
      private var failedStep = ApkInstallStep.APK_INSTALL_STEP_UNKNOWN
      private var failureCause = ApkInstallFailureCause.APK_INSTALL_FAILURE_CAUSE_UNKNOWN
      private var pmInstallError = PmInstallError.PM_INSTALL_ERROR_UNKNOWN
      private var extendedDeviceInfo: ExtendedDeviceInfo? = null

      fun setApk(value: Apk) = apply { apk = value }

      fun setStatus(value: ApkInstallStatus) = apply { status = value }

      fun setKind(value: ApkInstallKind) = apply { kind = value }

      fun setDurationMs(value: Int) = apply { durationMs = value }

      fun setPreviousUninstallFailed(value: Boolean) = apply { previousUninstallFailed = value }

      fun setFailedStep(value: ApkInstallStep) = apply { failedStep = value }

      fun setFailureCause(value: ApkInstallFailureCause) = apply { failureCause = value }

      fun setPmInstallError(value: PmInstallError) = apply { pmInstallError = value }

      fun setExtendedDeviceInfo(value: ExtendedDeviceInfo) = apply { extendedDeviceInfo = value }

      fun build() =
        ApkInstallMetadata(apk, status, kind, durationMs, previousUninstallFailed, failedStep, failureCause, pmInstallError, extendedDeviceInfo)
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()
    }
  }

  data class DeviceTaskEventMetadata(val taskLabel: String, val isSuccess: Boolean, val failureReason: FailureReason) {
    enum class FailureReason {
      DEVICE_TASK_FAILURE_REASON_UNSPECIFIED,
      DEVICE_TASK_FAILURE_REASON_UNKNOWN,
      DEVICE_TASK_FAILURE_REASON_CANCELLATION,
    }

    class Builder internal constructor() {
      private var taskLabel = ""
      private var isSuccess = false
      private var failureReason = FailureReason.DEVICE_TASK_FAILURE_REASON_UNSPECIFIED

      fun setTaskLabel(value: String) = apply { taskLabel = value }

      fun setIsSuccess(value: Boolean) = apply { isSuccess = value }

      fun setFailureReason(value: FailureReason) = apply { failureReason = value }

      fun build() = DeviceTaskEventMetadata(taskLabel, isSuccess, failureReason)
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()
    }
  }

  companion object {
    @JvmStatic fun newBuilder() = Builder()
  }
}
