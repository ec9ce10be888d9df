/*
 * Builds the frame profiler capture form from three sub-models chained together. The device
 * selection's ready-device flow feeds the launch options model, and the output model reads both
 * that device and the application package selected in the launch options. Launch mode is fixed to
 * launch, and a debuggable app or device is required. Optional saved state seeds the launch
 * options and output prefix, and the form's overall validity is registered from all three
 * sub-models' validity flows.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.frameprofiler

import com.google.sherlock.common.models.ValidationFormModel
import com.google.sherlock.workflow.capture.newcapture.OutputPrefixValidator
import com.google.sherlock.workflow.capture.newcapture.ui.ApplicationLaunchOptionsModel
import com.google.sherlock.workflow.capture.newcapture.ui.DeviceSelectionModel
import com.google.sherlock.workflow.capture.newcapture.ui.LaunchOptionsModel
import com.google.sherlock.workflow.capture.newcapture.ui.OutputModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

class NewCaptureFrameProfilerModel(
    outputPrefixValidator: OutputPrefixValidator,
    initialState: NewCaptureFrameProfilerStateService.NewCaptureFrameProfilerState? = null,
    scope: CoroutineScope,
) : ValidationFormModel(scope) {
    /** The [DeviceSelectionModel] associated with this model. */
    val deviceSelectionModel: DeviceSelectionModel = DeviceSelectionModel(scope)

    /** The [ApplicationLaunchOptionsModel] associated with this model. */
    val applicationLaunchOptionsModel: ApplicationLaunchOptionsModel =
        ApplicationLaunchOptionsModel(
            device = deviceSelectionModel.selectedReadyDevice,
            launchMode = MutableStateFlow(LaunchOptionsModel.LaunchMode.LAUNCH),
            scope = scope,
            requireDebuggableAppOrDevice = true,
            initialState = initialState?.applicationLaunchOptions,
        )

    /** The [OutputModel] associated with this model. */
    val outputModel: OutputModel =
        OutputModel(
            outputPrefixValidator = outputPrefixValidator,
            selectedPackage = applicationLaunchOptionsModel.applicationModel.selectedItem,
            selectedDevice = deviceSelectionModel.selectedReadyDevice,
            initialOutputPrefix = initialState?.outputPrefix,
            scope = scope,
        )

    /**
     * Kotlin runs property initializers and init blocks top to bottom, so the declaration order is
     * required: each property reads the ones above it, and all three must exist before their
     * validity flows are gathered here.
     */
    init {
        val validFlows =
            listOf(
                deviceSelectionModel.isInputValidFlow(),
                outputModel.isInputValidFlow,
                applicationLaunchOptionsModel.hasValidInputs,
            )

        // The device model exposes validity through a function call, while the output and launch
        // options models expose it as properties; all three are registered together.
        registerValidFlows(validFlows)
    }
}
