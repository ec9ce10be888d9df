/*
 * Backs a capture form that builds a Perfetto TraceConfig either from grouped checkbox and
 * text-field models for CPU, GPU, thermal and Vulkan layer options, or from hand-written
 * text-format proto. Device and launch-target flows decide which controls are enabled and feed the
 * custom-text validator, which substitutes the app package placeholder before parsing. Ticking the
 * custom-proto box renders the current UI options into the text field once. From then on the
 * parsed proto overrides both the generated config and the end trigger. Getters read the checkbox
 * values on each access to build capture options, persistable state and analytics protos, and the
 * init block registers the validity flows that gate the form.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.perfetto

import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.ui.state.ToggleableState
import com.android.tools.profiler.core.CaptureOptions.EndTrigger
import com.android.tools.profiler.tasks.system.PerfettoConfig
import com.android.tools.profiler.tasks.system.SystemProfilerCaptureOptions
import com.android.tools.profiler.tasks.system.SystemProfilerCaptureOptions.PerfettoOptions
import com.android.tools.sherlock.common.analytics.SherlockAnalytics
import com.android.tools.sherlock.common.analytics.log
import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.google.protobuf.TextFormat
import com.google.sherlock.common.CombinedProgressState
import com.google.sherlock.common.combineToStateFlow
import com.google.sherlock.common.mapToStateFlow
import com.google.sherlock.common.models.ToggleableTextFieldModel
import com.google.sherlock.common.models.ValidationFormModel
import com.google.sherlock.common.models.checkbox.CheckboxWithTextFieldModel
import com.google.sherlock.common.models.checkbox.SimpleCheckboxModel
import com.google.sherlock.common.models.checkbox.TriStateCheckboxModel
import com.google.sherlock.register.Device
import com.google.sherlock.utils.SHERLOCK_APK_INFO
import com.google.sherlock.workflow.capture.newcapture.ui.perfetto.gpu.DeviceGpuCountersModel
import com.google.sherlock.workflow.common.types.LaunchTargetWithMetadata
import com.google.wireless.android.sdk.stats.SherlockEvent
import com.google.wireless.android.sdk.stats.SherlockEvent.NewCaptureDialogMetadata
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import perfetto.protos.GpuCounterDescriptorOuterClass
import perfetto.protos.TraceConfigOuterClass.TraceConfig

/**
 * Device, launch target and end trigger arrive as flows owned by the caller. When initialState or
 * initialVulkanState is non-null it seeds the controls; otherwise each control falls back to its
 * own literal default.
 */
class PerfettoConfigFormModel(
  private val selectedReadyDevice: StateFlow<Device?>,
  private val launchTarget: StateFlow<LaunchTargetWithMetadata?>,
  private val endTrigger: StateFlow<EndTrigger?>,
  private val onConfigureGpuCounters: (DeviceGpuCountersModel) -> Unit,
  private val initialState: PerfettoConfigState? = null,
  initialVulkanState: VulkanConfigState? = null,
  private val scope: CoroutineScope,
) : ValidationFormModel(scope) {

  /**
   * Says whether the Vulkan layer controls may be used, with the reason to show when they may not;
   * infoText is empty when enabled.
   */
  data class VulkanLayerEnableInfo(
    val enabled: Boolean,
    val infoText: String,
  )

  /**
   * Conditions are checked in order, so the first failing one supplies the message; a missing
   * device is reported even when the target is also missing.
   */
  val vulkanLayerEnableInfo: StateFlow<VulkanLayerEnableInfo> =
    selectedReadyDevice.combineToStateFlow(launchTarget, scope) { device, target ->
      when {
        device == null ->
          VulkanLayerEnableInfo(enabled = false, "No device selected")
        target == null ->
          VulkanLayerEnableInfo(
            enabled = false,
            "Requires \"Launch app and record\" launch mode",
          )
        // Blocks only when both the device build and the app are non-debuggable. A debuggable app
        // on a user build, or any app on a debuggable build, reaches the else branch.
        !device.buildType.isDebuggable() && !target.packageDetails.app.debuggable ->
          VulkanLayerEnableInfo(
            enabled = false,
            "Requires either debuggable app or device",
          )
        else -> VulkanLayerEnableInfo(enabled = true, "")
      }
    }

  /**
   * Single enable flag shared by every Vulkan layer checkbox and, through and(), by the screenshot
   * rate field.
   */
  private val allowVulkanLayers = vulkanLayerEnableInfo.mapToStateFlow(scope) { it.enabled }

  /**
   * Starts ticked only when restored state carried custom text. Ticking logs an enabled event and
   * then overwrites the text from the current UI options; unticking only logs and leaves the typed
   * text in place.
   */
  val customProtoCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked = initialState?.customProtoText != null,
      onCheckedChange = { checked ->
        log(
          SherlockAnalytics.sherlockEvent(
            if (checked) {
              SherlockEvent.Type.NEW_CAPTURE_DIALOG_CUSTOM_PERFETTO_CONFIG_ENABLED
            } else {
              SherlockEvent.Type.NEW_CAPTURE_DIALOG_CUSTOM_PERFETTO_CONFIG_DISABLED
            }
          )
        )

        if (checked) {
          setCustomProtoFromUiOptions()
        }
      },
    )

  val customProtoConfigText =
    ToggleableTextFieldModel(
      scope = scope,
      initialText = initialState?.customProtoText ?: "",
      validator = { config, target: LaunchTargetWithMetadata? ->
        try {
          // Both the validator and the converter resolve placeholders against the target's package
          // before parsing, so one text works for any selected app.
          val packageName = target?.packageDetails?.name
          // Throws IllegalArgumentException when the text uses the package placeholder but no
          // target is selected; the catch below turns that into the error message.
          val resolved = config.resolvePlaceholders(packageName)
          // Parses protobuf text format; a syntax error lands in the ParseException branch.
          val actualConfig = TextFormat.parse(resolved, TraceConfig::class.java)
          when {
            // A config that parses but omits duration_ms reads as 0, so empty or comment-only text
            // fails here before the buffers check.
            actualConfig.durationMs <= 0 -> "Must set duration_ms"
            actualConfig.buffersCount == 0 -> "Must set buffers"
            else -> null
          }
        } catch (e: IllegalArgumentException) {
          // For example "Cannot resolve ${app_package}: no package selected", taken from the
          // require in resolvePlaceholders.
          e.message
        } catch (ex: TextFormat.ParseException) {
          "Invalid proto"
        }
      },
      converter = { configText: String, target: LaunchTargetWithMetadata? ->
        val packageName = target?.packageDetails?.name
        val resolved = configText.resolvePlaceholders(packageName)
        TextFormat.parse(resolved, TraceConfig::class.java)
      },
      hasPersistentEnableFlow = customProtoCheckboxModel.checked,
      launchTarget,
    )

  /**
   * Null whenever the box is unticked, even if the text holds a valid config; while ticked it
   * follows the field's validInput.
   */
  val customProtoConfig: StateFlow<TraceConfig?> =
    customProtoCheckboxModel.checked.combineToStateFlow(customProtoConfigText.validInput, scope) {
      useProto,
      config ->
      if (useProto) {
        config
      } else {
        null
      }
    }

  /**
   * Overrides the UI end trigger only while custom proto is ticked; a null result means the caller
   * keeps its own end trigger.
   */
  val endTriggerOverride: StateFlow<EndTrigger?> =
    customProtoConfig.combineToStateFlow(customProtoCheckboxModel.checked, scope) { proto, isChecked ->
      if (isChecked) {
        // proto is null when the text does not validate, which falls through to Manual below.
        val durationFromConfig = proto?.let { PerfettoConfig.duration(it) }
        when {
          durationFromConfig != null -> EndTrigger.AfterDuration(durationFromConfig)
          else -> EndTrigger.Manual
        }
      } else {
        null // use end trigger from UI options
      }
    }

  /**
   * Null when no state was restored, so every CPU control uses its literal default.
   */
  private val initialCpuState = initialState?.options?.cpuOptions

  /**
   * Poll interval in milliseconds, default "250". Restored state that had CPU options but no
   * frequency options passes false as hasPersistentEnableFlow.
   */
  val cpuFrequencyAndIdleStatesModel =
    CheckboxWithTextFieldModel(
      scope = scope,
      initialTextValue =
        initialCpuState?.frequencyAndIdleStatesOptions?.pollInterval?.toMillis()?.toString() ?: "250",
      hasPersistentEnableFlow = initialCpuState?.let { it.frequencyAndIdleStatesOptions != null} ?: true,
      inputValidator = {
        val duration = it.toLongOrNull()
        when (duration == null || duration < 1) {
          // "250" passes; "0", "-3", "2.5" and "" all fail, because toLongOrNull rejects decimals
          // and blanks.
          true -> "Must be a positive integer"
          false -> null
        }
      },
      converter = {
        val duration = it.toLong()
        Duration.ofMillis(duration)
      },
    )

  val cpuSchedulingDetailsCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked = initialCpuState?.schedulingDetailsEnabled ?: true,
    )

  /**
   * Enabled only on a debuggable device build; with no device selected it is disabled.
   */
  val cpuSyscallsCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked = initialCpuState?.sysCallsEnabled ?: false,
      enabled = selectedReadyDevice.mapToStateFlow(scope) { it?.buildType?.isDebuggable() ?: false },
    )

  val cpuThreadSlicesCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked = initialCpuState?.threadSlicesEnabled ?: true,
    )

  /**
   * Without restored state it follows the feature flag, so a fresh form with the flag off leaves
   * it unticked.
   */
  val filamentDataSourceCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked = initialCpuState?.filamentDataSourceEnabled ?: FeatureFlags.displayFilamentDataSourceEnabled.get(),
    )

  val cpuCheckboxModel =
    TriStateCheckboxModel(
      scope = scope,
      children = listOf(
        cpuFrequencyAndIdleStatesModel,
        cpuSchedulingDetailsCheckboxModel,
        cpuSyscallsCheckboxModel,
        cpuThreadSlicesCheckboxModel,
      ).plus(
        listOfNotNull(
          when (FeatureFlags.displayFilamentDataSourceEnabled.get()) {
            // With the flag off the filament box is not a child, so the parent tri-state ignores
            // it.
            true -> filamentDataSourceCheckboxModel
            false -> null
          }
        )
      ),
    )

  private val initialGpuState = initialState?.options?.gpuOptions

  val gpuFrequencyCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked = initialGpuState?.frequencyEnabled ?: true,
    )

  val gpuMemoryCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked = initialGpuState?.memoryEnabled ?: true,
    )

  val gpuWorkPeriodCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked = initialGpuState?.workPeriodEnabled ?: true,
    )

  val gpuFrameLifecycleCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked = initialGpuState?.frameLifecycleEnabled ?: true,
    )

  val gpuCountersCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked = initialGpuState?.gpuCountersEnabled ?: true,
    )

  /**
   * Parent box over all five GPU children; its Off state is what drops GPU options from
   * perfettoConfigOptions.
   */
  val gpuCheckboxModel =
    TriStateCheckboxModel(
      scope = scope,
      children =
        listOf(
          gpuFrequencyCheckboxModel,
          gpuMemoryCheckboxModel,
          gpuWorkPeriodCheckboxModel,
          gpuFrameLifecycleCheckboxModel,
          gpuCountersCheckboxModel,
        ),
    )

  private val initialThermalState = initialState?.options?.thermalOptions

  val thermalStateCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked = initialThermalState?.deviceThermalStatusEnabled ?: true,
    )

  /**
   * Without a restored value it takes the default of a fresh ThermalOptions, so the form and the
   * options class share one default.
   */
  val powerManagerInterventionsCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked = initialThermalState?.powerManagerInterventionsEnabled
        ?: PerfettoConfig.Options.ThermalOptions().powerManagerInterventionsEnabled,
    )

  val thermalCheckboxModel =
    TriStateCheckboxModel(
      scope = scope,
      children =
        listOf(
          thermalStateCheckboxModel,
          powerManagerInterventionsCheckboxModel
        ),
    )

  /**
   * The Vulkan controls restore from initialVulkanState, which is passed apart from initialState.
   */
  val vulkanLayerCpuTimingCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked =
        initialVulkanState?.vulkanLayerOptions?.vulkanCpuTimingEnabled ?: true,
      enabled = allowVulkanLayers,
    )

  val vulkanLayerDebugNamesCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked =
        initialVulkanState?.vulkanLayerOptions?.vulkanDebugNamesEnabled ?: false,
      enabled = allowVulkanLayers,
    )

  /**
   * Ticked on restore only when screenshot options were saved, since null screenshot options mean
   * the layer was off.
   */
  val vulkanLayerScreenshotsCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked =
        initialVulkanState?.vulkanLayerOptions?.vulkanScreenshotOptions != null,
      enabled = allowVulkanLayers,
    )

  /**
   * Frames per screenshot, default "5"; "5" passes, while "0", "-1" or "x" fail. Active only while
   * Vulkan layers are allowed and the screenshot box is ticked.
   */
  val screenshotsSamplingRateCheckboxModel =
    ToggleableTextFieldModel(
      scope = scope,
      initialText = initialVulkanState?.vulkanLayerOptions?.vulkanScreenshotOptions?.samplingRate?.toString() ?: "5",
      validator = {
        if (it.toIntOrNull() == null || it.toInt() < 1) {
          "Must be a positive integer"
        } else {
          null
        }
      },
      converter = { it.toInt() },
      hasPersistentEnableFlow = and(
        allowVulkanLayers,
        vulkanLayerScreenshotsCheckboxModel.checked
      ),
    )

  val vulkanLayerDeviceMemoryReportCheckboxModel =
    SimpleCheckboxModel(
      scope = scope,
      initialChecked =
        initialVulkanState?.vulkanLayerOptions?.vulkanDeviceMemoryReportEnabled ?: false,
      enabled = allowVulkanLayers,
    )

  /**
   * Null with no device, or when the device's GPU counter initialization state read at emission
   * time is not Success. Otherwise a fresh counters model is built for the device.
   */
  val gpuCountersModel =
    selectedReadyDevice.mapToStateFlow(scope) { device ->
      device?.let {
        device.takeIf {
          val state = device.initializationProgress.gpuCounters.value
          state is CombinedProgressState.ProgressState.Success
        }?.let {
          // Counter ids saved for this device id, or null for a device with no saved entry.
          val selectedCounters = initialState?.deviceGpuCounters?.get(device.id)
          DeviceGpuCountersModel(
            scope = scope,
            device = it,
            initialSelectedIds = selectedCounters
          )
        }
      }
    }

  /**
   * Custom text and UI options are mutually exclusive in the saved state: exactly one is non-null,
   * depending on the custom box.
   */
  val validPersistableState: PerfettoConfigState
    get() =
      PerfettoConfigState(
        customProtoText =
          customProtoConfigText.textFieldState.text.toString()
            .takeIf { customProtoCheckboxModel.checked.value },
        options =
          PerfettoConfig.Options(
            cpuOptions = cpuOptions,
            gpuOptions = gpuOptions,
            thermalOptions = thermalOptions
          ).takeIf {
            !customProtoCheckboxModel.checked.value
          },
        deviceGpuCounters =
          initialState?.deviceGpuCounters
            .orEmpty()
            .toMutableMap()
            .apply {
              // Starts from the entries restored for every device, so other devices keep their
              // selections. The current device's entry becomes the selected ids, or an empty list
              // when no model is loaded, and is removed when counters are unticked.
              selectedReadyDevice.value?.id?.let { deviceId ->
                if (gpuCountersCheckboxModel.isChecked()) {
                  this[deviceId] = gpuCountersModel.value?.selectedCounters?.value
                    ?.map { it.counterId }
                    .orEmpty()
                } else {
                  remove(deviceId)
                }
              }
            },
      )

  val validPersistableVulkanState: VulkanConfigState
    get() = VulkanConfigState(vulkanLayerOptions = vulkanLayerOptions)

  /**
   * Custom proto wins. Otherwise a config is generated, which needs a non-null end trigger and a
   * selected device or !! throws. A missing target passes a null package name, because let is
   * called without ?. and still runs.
   */
  val perfettoOptions: SystemProfilerCaptureOptions.PerfettoOptions
    get() =
      SystemProfilerCaptureOptions.PerfettoOptions(
        traceConfig =
          customProtoConfig.value
            ?: launchTarget.value?.packageDetails?.name.let { name -> createTraceConfig(endTrigger.value!!, name) },
        layerOptions = recordedVulkanLayerOptions,
      )

  /**
   * A group is included unless its parent is Off, so an Indeterminate parent still sends the whole
   * options object with per-child flags. Thermal options also need the thermals feature flag.
   */
  val perfettoConfigOptions: PerfettoConfig.Options
    get() =
      PerfettoConfig.Options(
        cpuOptions = cpuOptions.takeIf { cpuCheckboxModel.state.value != ToggleableState.Off },
        gpuOptions = gpuOptions.takeIf { gpuCheckboxModel.state.value != ToggleableState.Off },
        thermalOptions =
          thermalOptions.takeIf {
            FeatureFlags.thermalsEnabled.get() &&
              thermalCheckboxModel.state.value != ToggleableState.Off
          },
      )

  /**
   * Frequency options appear only when the text field model yields a value.
   * cpuTimingVerboseEnabled comes from a feature flag and has no checkbox.
   */
  val cpuOptions: PerfettoConfig.Options.CpuOptions
    get() =
      PerfettoConfig.Options.CpuOptions(
        frequencyAndIdleStatesOptions =
          cpuFrequencyAndIdleStatesModel.textFieldModel.value?.let {
            PerfettoConfig.Options.CpuOptions.FrequencyAndIdleStatesOptions(it)
          },
        schedulingDetailsEnabled = cpuSchedulingDetailsCheckboxModel.isChecked(),
        sysCallsEnabled = cpuSyscallsCheckboxModel.isChecked(),
        threadSlicesEnabled = cpuThreadSlicesCheckboxModel.isChecked(),
        filamentDataSourceEnabled = filamentDataSourceCheckboxModel.isChecked(),
        cpuTimingVerboseEnabled = FeatureFlags.cpuTimingVerboseEnabled.get(),
      )

  /**
   * counters comes from gpuCounters(), which is empty while the counters box is unticked.
   */
  val gpuOptions: PerfettoConfig.Options.GpuOptions
    get() =
      PerfettoConfig.Options.GpuOptions(
        frequencyEnabled = gpuFrequencyCheckboxModel.isChecked(),
        memoryEnabled = gpuMemoryCheckboxModel.isChecked(),
        workPeriodEnabled = gpuWorkPeriodCheckboxModel.isChecked(),
        frameLifecycleEnabled = gpuFrameLifecycleCheckboxModel.isChecked(),
        gpuCountersEnabled = gpuCountersCheckboxModel.isChecked(),
        counters = gpuCounters(),
      )

  val thermalOptions: PerfettoConfig.Options.ThermalOptions
    get() =
      PerfettoConfig.Options.ThermalOptions(
        deviceThermalStatusEnabled = thermalStateCheckboxModel.isChecked(),
        powerManagerInterventionsEnabled = powerManagerInterventionsCheckboxModel.isChecked(),
      )

  /**
   * Screenshot options are built only when that box is ticked, because vulkanScreenshotOptions
   * asserts the rate value is non-null.
   */
  val vulkanLayerOptions: PerfettoOptions.VulkanLayerOptions
    get() =
      PerfettoOptions.VulkanLayerOptions(
        vulkanCpuTimingEnabled = vulkanLayerCpuTimingCheckboxModel.isChecked(),
        vulkanDebugNamesEnabled = vulkanLayerDebugNamesCheckboxModel.isChecked(),
        vulkanScreenshotOptions =
          if (vulkanLayerScreenshotsCheckboxModel.isChecked()) vulkanScreenshotOptions else null,
        sherlockPackageName = SHERLOCK_APK_INFO.packageName,
        vulkanDeviceMemoryReportEnabled = vulkanLayerDeviceMemoryReportCheckboxModel.isChecked(),
      )

  /**
   * Throws NullPointerException if the rate field has no value, so it is read only behind the
   * screenshots checkbox.
   */
  val vulkanScreenshotOptions: PerfettoOptions.VulkanLayerOptions.ScreenshotOptions
    get() =
      PerfettoOptions.VulkanLayerOptions.ScreenshotOptions(
        samplingRate = screenshotsSamplingRateCheckboxModel.value!!
      )

  /**
   * What is actually recorded: the memory report stays on only when both the checkbox and its
   * feature flag are on. vulkanLayerOptions keeps the raw checkbox value for persistence and
   * analytics.
   */
  private val recordedVulkanLayerOptions: PerfettoOptions.VulkanLayerOptions
    get() =
      vulkanLayerOptions.copy(
        vulkanDeviceMemoryReportEnabled =
        vulkanLayerOptions.vulkanDeviceMemoryReportEnabled &&
            FeatureFlags.vulkanDeviceMemoryReportEnabled.get()
      )

  companion object {
    // Replaces every ${app_package} with the package name; for example "${app_package}" with
    // com.example gives com.example. A null package is allowed only when the text has no
    // placeholder, so replace then finds nothing to substitute.
    private fun String.resolvePlaceholders(appPackage: String?): String {
      val appPackagePh = "app_package".placeholder
      // require throws IllegalArgumentException. The validator catches it; the converter does not,
      // so the converter relies on validation having passed.
      require(appPackage != null || !contains(appPackagePh)) {
        "Cannot resolve $appPackagePh: no package selected"
      }

      return replace(appPackagePh, appPackage.orEmpty())
    }

    // Wraps a key as ${key}, so "app_package" becomes ${app_package}; the escaped dollar keeps
    // Kotlin from treating it as a string template.
    private val String.placeholder
      get() = "\${$this}"
  }

  val traceConfigProto: NewCaptureDialogMetadata.TraceConfig
    get() =
      NewCaptureDialogMetadata.TraceConfig.newBuilder()
        .also {
          // With a custom config active only that flag is recorded, and none of the per-option
          // fields are set.
          if (customProtoConfig.value != null) {
            it.customPerfettoConfigEnabled = true
          } else {
            it.customPerfettoConfigEnabled = false

            cpuOptions.let { cpu ->
              it.cpuFrequencyEnabled = cpu.frequencyAndIdleStatesOptions != null
              it.cpuSchedulingEnabled = cpu.schedulingDetailsEnabled
              it.cpuSyscallsEnabled = cpu.sysCallsEnabled
              it.cpuThreadSlicesEnabled = cpu.threadSlicesEnabled
            }

            gpuOptions.let { gpu ->
              it.gpuFrequencyEnabled = gpu.frequencyEnabled
              it.gpuMemoryEnabled = gpu.memoryEnabled
              it.gpuWorkPeriodEnabled = gpu.workPeriodEnabled
              it.gpuFrameLifecycleEnabled = gpu.frameLifecycleEnabled
              it.gpuCountersEnabled = gpu.gpuCountersEnabled
              // The counter count is set only when counters are enabled and is otherwise left at
              // the builder default.
              if (gpu.gpuCountersEnabled) {
                it.numGpuCountersSelected = gpu.counters.size
              }
            }
          }
        }
        .build()

  val vulkanLayersProto: NewCaptureDialogMetadata.VulkanLayers
    get() =
      NewCaptureDialogMetadata.VulkanLayers.newBuilder()
        .also {
          // Uses the raw checkbox options, not recordedVulkanLayerOptions, so the feature flag
          // does not affect these fields.
          vulkanLayerOptions.let { vulkan ->
            it.cputimingLayerEnabled = vulkan.vulkanCpuTimingEnabled
            it.debugMarkerLayerEnabled = vulkan.vulkanDebugNamesEnabled
            it.screenshotLayerEnabled = vulkan.vulkanScreenshotOptions != null

            // screenshotLayerEveryNFrames is the sampling rate, e.g. 5 means one screenshot every
            // fifth frame.
            vulkan.vulkanScreenshotOptions?.let { screenshotOptions ->
              it.screenshotLayerEveryNFrames = screenshotOptions.samplingRate
            }
          }
        }
        .build()

  /**
   * Empty when the counters box is unticked or when no counters model is loaded.
   */
  fun gpuCounters(): List<GpuCounterDescriptorOuterClass.GpuCounterDescriptor.GpuCounterSpec> {
    val counters = gpuCountersModel.value?.selectedCounters?.value?.takeIf {
      gpuCountersCheckboxModel.isChecked()
    }.orEmpty()
    return counters
  }
  /**
   * Hands the loaded model to the callback. Calls error, which throws IllegalStateException, when
   * no model is loaded.
   */
  fun onConfigureGpuCounters() {
    onConfigureGpuCounters.invoke(
      gpuCountersModel.value ?: error("Unable to configure counters when not loaded")
    )
  }

  /**
   * Both !! reads throw if no device is selected. Options come from perfettoConfigOptions, so
   * groups whose parent is Off are left out.
   */
  private fun createTraceConfig(endTrigger: EndTrigger, targetPackageName: String?) =
    PerfettoConfig.createTraceConfig(
      sdkVersion = selectedReadyDevice.value!!.sdkVersion,
      endTrigger = endTrigger,
      targetPackageName = targetPackageName,
      options = perfettoConfigOptions,
      capabilities = selectedReadyDevice.value!!.perfettoCapabilitiesOrNull(),
    )

  private fun setCustomProtoFromUiOptions() {
    val newProtoConfigText =
      when {
        // Generates from UI options only when every registered valid flow is true and a device is
        // ready (checking this box relaxes the device check). Otherwise the text is comments only,
        // which parses to an empty TraceConfig, so validation reports "Must set duration_ms".
        hasValidInputs.value && selectedReadyDevice.value != null -> {
          // A missing end trigger falls back to Manual so that generation can still go ahead.
          val endTrigger = endTrigger.value ?: EndTrigger.Manual
          // Passes the literal ${app_package} as the package name, so the generated text stays
          // target-independent until the validator or converter resolves it. The proto is embedded
          // below through its toString text format.
          createTraceConfig(endTrigger, "app_package".placeholder)
        }
        else ->
          "# Unable to generate config from previous (invalid) UI options.\n" +
            "# Go back and fix warnings, or define a new valid config here."
      }

    val newCustomProtoText = "# Custom trace configuration\n\n$newProtoConfigText"

    // Skips the write when the text is already identical, avoiding a redundant change.
    if (customProtoConfigText.textFieldState.text.toString() != newCustomProtoText) {
      customProtoConfigText.textFieldState.setTextAndPlaceCursorAtEnd(newCustomProtoText)
      // Updates both the displayed field state and the model's text-change path, so the shown text
      // and the validated text match.
      customProtoConfigText.onTextChange(newCustomProtoText)
    }
  }

  /**
   * Combines two boolean flows into one that is true only while both are true.
   */
  private fun and(a: StateFlow<Boolean>, b: StateFlow<Boolean>): StateFlow<Boolean> =
    a.combineToStateFlow(b, scope, Boolean::and)

  /**
   * While custom proto is ticked, the UI fields it wraps count as valid because the generated
   * config no longer uses them.
   */
  private fun allowInvalidWhenCustomProtoChecked(validFlow: StateFlow<Boolean>): StateFlow<Boolean> =
    validFlow.combineToStateFlow(customProtoCheckboxModel.checked, scope) { valid, customProtoEnabled ->
      customProtoEnabled || valid
    }

  /**
   * The form's hasValidInputs depends on these flows. The GPU entry fails only when counters are
   * ticked and enabled but no device is selected, and, like the interval entry, that failure is
   * waived under custom proto.
   */
  init {
    registerValidFlows(
      listOf(
        customProtoConfigText.isInputValidFlow(),

        allowInvalidWhenCustomProtoChecked(
          cpuFrequencyAndIdleStatesModel.textFieldModel.isInputValidFlow()
        ),

        screenshotsSamplingRateCheckboxModel.isInputValidFlow(),

        allowInvalidWhenCustomProtoChecked(
          selectedReadyDevice.combineToStateFlow(
            and(gpuCountersCheckboxModel.checked, gpuCountersCheckboxModel.enabled),
            scope = scope,
          ) { device: Device?, checkedAndEnabled: Boolean ->
            !checkedAndEnabled || device != null
          }
        ),
      )
    )
  }
}
