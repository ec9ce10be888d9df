// Stand-in for the analytics protos (com.google.wireless.android.sdk.stats), the maker's package: the called members only.
package com.google.wireless.android.sdk.stats

/** One analytics event of the plug-in: its type and the metadata of that type. */
data class SherlockEvent(
  val type: Type,
  val deviceInitializedMetadata: DeviceInitializedMetadata?,
  val apkInstallMetadata: ApkInstallMetadata?,
  val deviceTaskEventMetadata: DeviceTaskEventMetadata?,
  val captureEventMetadata: CaptureEventMetadata? = null,
  val newCaptureDialogMetadata: NewCaptureDialogMetadata? = null,
  val newCaptureFrameProfilerDialogMetadata: NewCaptureFrameProfilerDialogMetadata? = null,
  val gfxrTraceLoadedMetadata: GfxrTraceLoadedMetadata? = null,
  val sherlockProjectChange: SherlockProjectChange? = null,
) {
  /**
   * As with the other enums here, there is no getNumber() or forNumber() as protobuf enums
   * provide; only names and declaration order exist.
   */
  enum class Type {
    UNKNOWN_EVENT_TYPE,
    DEVICE_INITIALIZED,
    APK_INSTALL_COMPLETED,
    DEVICE_TASK_EVENT,
    CAPTURE_EVENT,
    NEW_CAPTURE_DIALOG_OPENED,
    NEW_CAPTURE_DIALOG_PROCEED,
    NEW_CAPTURE_DIALOG_CANCELLED,
    NEW_CAPTURE_DIALOG_CUSTOM_PERFETTO_CONFIG_ENABLED,
    NEW_CAPTURE_DIALOG_CUSTOM_PERFETTO_CONFIG_DISABLED,
    NEW_CAPTURE_FRAME_PROFILER_DIALOG_OPENED,
    NEW_CAPTURE_FRAME_PROFILER_DIALOG_PROCEED,
    NEW_CAPTURE_FRAME_PROFILER_DIALOG_CANCELLED,
    GPU_COUNTER_SELECTION_DIALOG_OPENED,
    GPU_COUNTER_SELECTION_DIALOG_PROCEED,
    GPU_COUNTER_SELECTION_DIALOG_CANCELLED,
    GFXR_TRACE_LOADED,
    SHERLOCK_PROJECT_OPENED,
    SHERLOCK_PROJECT_CLOSED,
  }

  class Builder internal constructor() {
    private var type = Type.UNKNOWN_EVENT_TYPE
    /**
     * A message field left unset stays null, and the built event exposes that null, whereas a
     * protobuf getter returns the type's default instance and a hasX() method reports whether it
     * was set; this stub has no hasX(), so callers test for null.
     */
    private var deviceInitializedMetadata: DeviceInitializedMetadata? = null
    private var apkInstallMetadata: ApkInstallMetadata? = null
    private var deviceTaskEventMetadata: DeviceTaskEventMetadata? = null
    private var captureEventMetadata: CaptureEventMetadata? = null
    private var newCaptureDialogMetadata: NewCaptureDialogMetadata? = null
    private var newCaptureFrameProfilerDialogMetadata: NewCaptureFrameProfilerDialogMetadata? = null
    private var gfxrTraceLoadedMetadata: GfxrTraceLoadedMetadata? = null
    private var sherlockProjectChange: SherlockProjectChange? = null

    fun setType(value: Type) = apply { type = value }

    /**
     * Each metadata setter here takes only a Builder and builds it at once; protobuf also offers
     * an overload taking the built message, which this stub lacks.
     */
    fun setCaptureEventMetadata(value: CaptureEventMetadata.Builder) = apply { captureEventMetadata = value.build() }

    fun setNewCaptureDialogMetadata(value: NewCaptureDialogMetadata.Builder) = apply { newCaptureDialogMetadata = value.build() }

    fun setNewCaptureFrameProfilerDialogMetadata(value: NewCaptureFrameProfilerDialogMetadata.Builder) = apply {
      newCaptureFrameProfilerDialogMetadata = value.build()
    }

    fun setDeviceInitializedMetadata(value: DeviceInitializedMetadata.Builder) = apply { deviceInitializedMetadata = value.build() }

    fun setApkInstallMetadata(value: ApkInstallMetadata.Builder) = apply { apkInstallMetadata = value.build() }

    fun setDeviceTaskEventMetadata(value: DeviceTaskEventMetadata.Builder) = apply { deviceTaskEventMetadata = value.build() }

    fun setGfxrTraceLoadedMetadata(value: GfxrTraceLoadedMetadata.Builder) = apply { gfxrTraceLoadedMetadata = value.build() }

    fun setSherlockProjectChange(value: SherlockProjectChange.Builder) = apply { sherlockProjectChange = value.build() }

    fun build() =
      SherlockEvent(
        type,
        deviceInitializedMetadata,
        apkInstallMetadata,
        deviceTaskEventMetadata,
        captureEventMetadata,
        newCaptureDialogMetadata,
        newCaptureFrameProfilerDialogMetadata,
        gfxrTraceLoadedMetadata,
        sherlockProjectChange,
      )
  }

  /** A project was opened or closed: the number of projects open, as the sender counts them. */
  data class SherlockProjectChange(val projectsOpen: Int) {
    class Builder internal constructor() {
      private var projectsOpen = 0

      fun setProjectsOpen(value: Int) = apply { projectsOpen = value }

      fun build() = SherlockProjectChange(projectsOpen)
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()
    }
  }

  /** A `.gfxr` capture was opened: its size and whether it loaded. */
  data class GfxrTraceLoadedMetadata(val traceFileSizeBytes: Long, val traceLoadStatus: TraceLoadStatus) {
    enum class TraceLoadStatus { TRACE_LOAD_STATUS_UNKNOWN, TRACE_LOAD_STATUS_SUCCESS, TRACE_LOAD_STATUS_FAILURE_UNKNOWN }

    class Builder internal constructor() {
      private var traceFileSizeBytes = 0L
      private var traceLoadStatus = TraceLoadStatus.TRACE_LOAD_STATUS_UNKNOWN

      fun setTraceFileSizeBytes(value: Long) = apply { traceFileSizeBytes = value }

      fun setTraceLoadStatus(value: TraceLoadStatus) = apply { traceLoadStatus = value }

      fun build() = GfxrTraceLoadedMetadata(traceFileSizeBytes, traceLoadStatus)
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()
    }
  }

  /** The device with its GPU and its GPU profiling capabilities. */
  data class ExtendedDeviceInfo(val deviceInfo: DeviceInfo?, val gpuInfo: GpuInfo?, val gpuProfilingCapabilities: GpuProfilingCapabilities?) {
    class Builder internal constructor() {
      private var deviceInfo: DeviceInfo? = null
      private var gpuInfo: GpuInfo? = null
      /**
       * This is a bare property, not a setter method: from Java its setter returns void and cannot
       * be chained, while protobuf's setGpuProfilingCapabilities returns the builder.
       */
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

      /**
       * This takes only the built message; protobuf's overload taking an
       * ExtendedDeviceInfo.Builder is absent here, the reverse of the event's own setters.
       */
      fun setExtendedDeviceInfo(value: ExtendedDeviceInfo) = apply { extendedDeviceInfo = value }

      fun setStatus(value: DeviceInitializationStatus) = apply { status = value }

      /**
       * Only the bulk adder exists; protobuf's addFailedStages for one stage and its indexed
       * setter are not offered.
       */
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

  /** One step of a recording: its attempt, or its end in success or failure (with the stage it failed in). */
  data class CaptureEventMetadata(
    val captureType: CaptureType,
    val attempt: Attempt?,
    val success: Success?,
    val failure: Failure?,
  ) {
    enum class CaptureType { CAPTURE_TYPE_UNKNOWN, CAPTURE_TYPE_PERFETTO, CAPTURE_TYPE_GFXR }

    enum class CaptureStage {
      CAPTURE_STAGE_UNKNOWN,
      CAPTURE_STAGE_PREPARE,
      CAPTURE_STAGE_CAPTURE_IN_PROGRESS,
      CAPTURE_STAGE_PULL,
      CAPTURE_STAGE_CLEANUP,
    }

    /**
     * Only the shared default instance exists, with no newBuilder() as every protobuf message has,
     * so every Attempt here is that same object.
     */
    class Attempt private constructor() {
      companion object {
        private val DEFAULT = Attempt()

        @JvmStatic fun getDefaultInstance() = DEFAULT
      }
    }

    data class Success(val timeToStopMs: Int) {
      class Builder internal constructor() {
        /**
         * This is a public property, not a protobuf-style setter method that returns the builder;
         * the fields of the Failure, TraceConfig and VulkanLayers builders below are the same.
         */
        var timeToStopMs = 0

        fun build() = Success(timeToStopMs)
      }

      companion object {
        @JvmStatic fun newBuilder() = Builder()
      }
    }

    data class Failure(val captureStage: CaptureStage, val failureReason: FailureReason) {
      enum class FailureReason {
        CAPTURE_FAILURE_REASON_UNKNOWN,
        CAPTURE_FAILURE_REASON_CANCELLATION,
        CAPTURE_FAILURE_REASON_DEVICE_DISCONNECTED,
        CAPTURE_FAILURE_REASON_NO_RESULT_FOUND,
        CAPTURE_FAILURE_REASON_GFXR_START_NOT_DETECTED,
      }

      class Builder internal constructor() {
        var captureStage = CaptureStage.CAPTURE_STAGE_UNKNOWN
        var failureReason = FailureReason.CAPTURE_FAILURE_REASON_UNKNOWN

        fun build() = Failure(captureStage, failureReason)
      }

      companion object {
        @JvmStatic fun newBuilder() = Builder()
      }
    }

    class Builder internal constructor() {
      /**
       * The property's JVM setter is renamed assignCaptureType so it does not collide with
       * setCaptureType below; protobuf exposes only setCaptureType.
       */
      @set:JvmName("assignCaptureType") var captureType = CaptureType.CAPTURE_TYPE_UNKNOWN
      var attempt: Attempt? = null
      private var success: Success? = null
      private var failure: Failure? = null

      fun setCaptureType(value: CaptureType) = apply { captureType = value }

      fun setSuccess(value: Success.Builder) = apply { success = value.build() }

      fun setFailure(value: Failure.Builder) = apply { failure = value.build() }

      fun build() = CaptureEventMetadata(captureType, attempt, success, failure)
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()
    }
  }

  /** The choices made in the System Profiler dialog when it proceeded to record. */
  data class NewCaptureDialogMetadata(
    val extendedDeviceInfo: ExtendedDeviceInfo?,
    val launchMode: LaunchMode,
    val startTrigger: StartTrigger,
    val stopTrigger: StopTrigger,
    val traceConfig: TraceConfig?,
    val vulkanLayers: VulkanLayers?,
    val activityType: ActivityType,
    val additionalLaunchArgsProvided: Boolean,
  ) {
    enum class LaunchMode { LAUNCH_MODE_UNKNOWN, LAUNCH_MODE_LAUNCH, LAUNCH_MODE_ATTACH }

    enum class StartTrigger { START_TRIGGER_UNKNOWN, START_TRIGGER_MANUAL, START_TRIGGER_ON_STARTUP, START_TRIGGER_ON_STARTUP_WITH_DELAY }

    enum class StopTrigger { STOP_TRIGGER_UNKNOWN, STOP_TRIGGER_MANUAL, STOP_TRIGGER_DURATION }

    enum class ActivityType { ACTIVITY_TYPE_UNKNOWN, ACTIVITY_TYPE_DEFAULT, ACTIVITY_TYPE_USER_SELECTED }

    data class TraceConfig(
      val customPerfettoConfigEnabled: Boolean,
      val cpuFrequencyEnabled: Boolean,
      val cpuSchedulingEnabled: Boolean,
      val cpuSyscallsEnabled: Boolean,
      val cpuThreadSlicesEnabled: Boolean,
      val gpuFrequencyEnabled: Boolean,
      val gpuMemoryEnabled: Boolean,
      val gpuWorkPeriodEnabled: Boolean,
      val gpuFrameLifecycleEnabled: Boolean,
      val gpuCountersEnabled: Boolean,
      val numGpuCountersSelected: Int,
    ) {
      class Builder internal constructor() {
        var customPerfettoConfigEnabled = false
        var cpuFrequencyEnabled = false
        var cpuSchedulingEnabled = false
        var cpuSyscallsEnabled = false
        var cpuThreadSlicesEnabled = false
        var gpuFrequencyEnabled = false
        var gpuMemoryEnabled = false
        var gpuWorkPeriodEnabled = false
        var gpuFrameLifecycleEnabled = false
        var gpuCountersEnabled = false
        var numGpuCountersSelected = 0

        fun build() =
          TraceConfig(
            customPerfettoConfigEnabled,
            cpuFrequencyEnabled,
            cpuSchedulingEnabled,
            cpuSyscallsEnabled,
            cpuThreadSlicesEnabled,
            gpuFrequencyEnabled,
            gpuMemoryEnabled,
            gpuWorkPeriodEnabled,
            gpuFrameLifecycleEnabled,
            gpuCountersEnabled,
            numGpuCountersSelected,
          )
      }

      companion object {
        @JvmStatic fun newBuilder() = Builder()
      }
    }

    data class VulkanLayers(
      val cputimingLayerEnabled: Boolean,
      val debugMarkerLayerEnabled: Boolean,
      val screenshotLayerEnabled: Boolean,
      val screenshotLayerEveryNFrames: Int,
    ) {
      class Builder internal constructor() {
        var cputimingLayerEnabled = false
        var debugMarkerLayerEnabled = false
        var screenshotLayerEnabled = false
        var screenshotLayerEveryNFrames = 0

        fun build() = VulkanLayers(cputimingLayerEnabled, debugMarkerLayerEnabled, screenshotLayerEnabled, screenshotLayerEveryNFrames)
      }

      companion object {
        @JvmStatic fun newBuilder() = Builder()
      }
    }

    class Builder internal constructor() {
      private var extendedDeviceInfo: ExtendedDeviceInfo? = null
      private var launchMode = LaunchMode.LAUNCH_MODE_UNKNOWN
      private var startTrigger = StartTrigger.START_TRIGGER_UNKNOWN
      private var stopTrigger = StopTrigger.STOP_TRIGGER_UNKNOWN
      private var traceConfig: TraceConfig? = null
      private var vulkanLayers: VulkanLayers? = null
      /**
       * These two are bare properties with no setActivityType or setAdditionalLaunchArgsProvided
       * returning the builder, as protobuf generates; the Frame Profiler builder below does have
       * such methods.
       */
      var activityType = ActivityType.ACTIVITY_TYPE_UNKNOWN
      var additionalLaunchArgsProvided = false

      fun setExtendedDeviceInfo(value: ExtendedDeviceInfo) = apply { extendedDeviceInfo = value }

      fun setLaunchMode(value: LaunchMode) = apply { launchMode = value }

      fun setStartTrigger(value: StartTrigger) = apply { startTrigger = value }

      fun setStopTrigger(value: StopTrigger) = apply { stopTrigger = value }

      /**
       * setTraceConfig and setVulkanLayers take only the built message, without the Builder
       * overload that protobuf also generates.
       */
      fun setTraceConfig(value: TraceConfig) = apply { traceConfig = value }

      fun setVulkanLayers(value: VulkanLayers) = apply { vulkanLayers = value }

      fun build() =
        NewCaptureDialogMetadata(extendedDeviceInfo, launchMode, startTrigger, stopTrigger, traceConfig, vulkanLayers, activityType, additionalLaunchArgsProvided)
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()
    }
  }

  /** The choices made in the Frame Profiler dialog when it proceeded to record. */
  data class NewCaptureFrameProfilerDialogMetadata(
    val extendedDeviceInfo: ExtendedDeviceInfo?,
    val activityType: ActivityType,
    val additionalLaunchArgsProvided: Boolean,
  ) {
    enum class ActivityType { ACTIVITY_TYPE_UNKNOWN, ACTIVITY_TYPE_DEFAULT, ACTIVITY_TYPE_USER_SELECTED }

    class Builder internal constructor() {
      private var extendedDeviceInfo: ExtendedDeviceInfo? = null
      private var activityType = ActivityType.ACTIVITY_TYPE_UNKNOWN
      private var additionalLaunchArgsProvided = false

      fun setExtendedDeviceInfo(value: ExtendedDeviceInfo) = apply { extendedDeviceInfo = value }

      fun setActivityType(value: ActivityType) = apply { activityType = value }

      fun setAdditionalLaunchArgsProvided(value: Boolean) = apply { additionalLaunchArgsProvided = value }

      fun build() = NewCaptureFrameProfilerDialogMetadata(extendedDeviceInfo, activityType, additionalLaunchArgsProvided)
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()
    }
  }

  companion object {
    @JvmStatic fun newBuilder() = Builder()
  }
}
