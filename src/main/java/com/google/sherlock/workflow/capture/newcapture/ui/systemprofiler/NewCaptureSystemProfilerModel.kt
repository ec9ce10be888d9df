/*
 * Builds the System Profiler capture form out of sub-models that share one CoroutineScope and feed
 * one another through flows. The selected ready device goes to the application options, the
 * Perfetto config and the output name. The launch mode and end trigger from the launch options go
 * to the application options and the Perfetto config, and the selected application goes to the
 * output name. Each sub-model starts from its slice of the persisted state, or from its defaults
 * when that state is null. The init block joins their validity flows, so the form's validity
 * tracks all five.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.systemprofiler

import com.google.sherlock.common.mapToStateFlow
import com.google.sherlock.common.models.ValidationFormModel
import com.google.sherlock.workflow.capture.newcapture.OutputPrefixValidator
import com.google.sherlock.workflow.capture.newcapture.ui.ApplicationLaunchOptionsModel
import com.google.sherlock.workflow.capture.newcapture.ui.DeviceSelectionModel
import com.google.sherlock.workflow.capture.newcapture.ui.LaunchOptionsModel
import com.google.sherlock.workflow.capture.newcapture.ui.OutputModel
import com.google.sherlock.workflow.capture.newcapture.ui.perfetto.PerfettoConfigFormModel
import com.google.sherlock.workflow.capture.newcapture.ui.perfetto.gpu.DeviceGpuCountersModel
import com.google.sherlock.workflow.capture.newcapture.ui.systemprofiler.NewCaptureSystemProfilerStateService.NewCaptureSystemProfilerState
import kotlinx.coroutines.CoroutineScope

/**
 * The System Profiler form: device, launch mode and triggers, application, trace configuration and
 * output name, starting from [initialPersistedState]. Its inputs are valid while every part's are.
 */
class NewCaptureSystemProfilerModel(
  outputPrefixValidator: OutputPrefixValidator,
  showGpuCountersDialog: (DeviceGpuCountersModel) -> Unit,
  initialPersistedState: NewCaptureSystemProfilerState?,
  scope: CoroutineScope,
) : ValidationFormModel(scope) {
  /**
   * Declared first because the models below read its selectedReadyDevice while they are built.
   * Kotlin runs property initializers in declaration order, so moving this below them would pass
   * them an uninitialized value.
   */
  val deviceSelectionModel = DeviceSelectionModel(scope)

  /**
   * Also built before its readers, since the launch mode and end trigger flows come from it.
   */
  val launchOptionsModel = LaunchOptionsModel(scope, initialPersistedState?.launchOptions)

  /**
   * An unselected launch mode (null) is passed on as LAUNCH, so the application options always see
   * a concrete mode.
   */
  val applicationLaunchOptionsModel =
    ApplicationLaunchOptionsModel(
      device = deviceSelectionModel.selectedReadyDevice,
      launchMode = launchOptionsModel.launchModeModel.selectedItem.mapToStateFlow(scope) { it ?: LaunchOptionsModel.LaunchMode.LAUNCH },
      scope = scope,
      initialState = initialPersistedState?.applicationLaunchOptions,
    )

  /**
   * The trace config sees the end trigger only through endModeModel.validResult, so it works from
   * the last valid end setting, not from raw input.
   */
  val perfettoConfigModel =
    PerfettoConfigFormModel(
      selectedReadyDevice = deviceSelectionModel.selectedReadyDevice,
      launchTarget = applicationLaunchOptionsModel.launchTargetWithMetadata,
      endTrigger = launchOptionsModel.endModeModel.validResult,
      onConfigureGpuCounters = showGpuCountersDialog,
      initialState = initialPersistedState?.perfettoConfig,
      initialVulkanState = initialPersistedState?.vulkanConfig,
      scope = scope,
    )

  /**
   * The output name depends on the selected application and the ready device, so its placeholders
   * can resolve from them.
   */
  val outputModel =
    OutputModel(
      outputPrefixValidator,
      applicationLaunchOptionsModel.applicationModel.selectedItem,
      deviceSelectionModel.selectedReadyDevice,
      initialPersistedState?.outputPrefix,
      scope,
    )

  /**
   * Runs after all property initializers above, so every flow in the list already exists.
   */
  init {
    // The order of this list has no effect on the result. Adding a new part to the form needs its
    // validity flow here, or its errors will not block the form.
    registerValidFlows(
      listOf(
        deviceSelectionModel.isInputValidFlow(),
        launchOptionsModel.hasValidInputs,
        applicationLaunchOptionsModel.hasValidInputs,
        perfettoConfigModel.hasValidInputs,
        outputModel.isInputValidFlow,
      )
    )
  }
}
