/*
 * Shows a form for configuring a system-profiler recording and keeps its backing model in a state
 * flow, so a reset can swap in a new model that the form then renders. OK is enabled only while
 * the current model reports valid inputs. On OK the dialog saves the form options, logs an
 * analytics event describing the device, launch mode and triggers, then opens the
 * recording-in-progress dialog with capture options taken from the model. Each model runs in its
 * own child coroutine scope, which is cancelled when the model is replaced, and disposing the
 * dialog cancels the parent scope.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.systemprofiler

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.android.tools.profiler.core.CaptureOptions
import com.android.tools.profiler.core.LaunchTarget
import com.android.tools.profiler.tasks.system.SystemProfilerCaptureOptions
import com.android.tools.sherlock.common.analytics.SherlockAnalytics
import com.android.tools.sherlock.common.analytics.log
import com.android.tools.sherlock.common.system.common.composables.ComposeDialog
import com.google.sherlock.common.createChildScope
import com.google.sherlock.common.flatMapLatestToStateFlow
import com.google.sherlock.register.Device
import com.google.sherlock.workflow.capture.newcapture.OutputPrefixValidator
import com.google.sherlock.workflow.capture.newcapture.ui.PREFERRED_DIALOG_SIZE
import com.google.sherlock.workflow.capture.newcapture.ui.perfetto.gpu.GpuCountersDialog
import com.google.sherlock.workflow.capture.newcapture.ui.systemprofiler.NewCaptureSystemProfilerStateService.NewCaptureSystemProfilerState
import com.google.sherlock.workflow.capture.recording.ui.SystemProfilerRecordingInProgressDialog
import com.google.wireless.android.sdk.stats.SherlockEvent
import com.google.wireless.android.sdk.stats.SherlockEvent.NewCaptureDialogMetadata
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.jewel.ui.component.OutlinedButton
import org.jetbrains.jewel.ui.component.Text

/**
 * Dialog which the user interacts with to create a new recording.
 */
internal class NewCaptureSystemProfilerDialog(project: Project) :
  ComposeDialog(project, title = "Configure a Recording", preferredSize = PREFERRED_DIALOG_SIZE) {

  /**
   * Parent scope for the dialog's coroutines; the SupervisorJob keeps one failing child from
   * cancelling the others.
   */
  private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

  /**
   * Assigned inside createModel, which first runs from the initializer of model below, so this is
   * set before the constructor finishes.
   */
  private lateinit var modelScope: CoroutineScope
  /**
   * The initializer calls createModel, which reads scope, so scope must stay declared above this
   * field or it would still be null here.
   */
  private var model: MutableStateFlow<NewCaptureSystemProfilerModel> =
    MutableStateFlow(createModel(isInitial = true))

  /**
   * Starts as false until a value arrives, and through flatMapLatestToStateFlow it takes its value
   * from the hasValidInputs of whichever model is current, so after a reset it reflects the new
   * model's validity.
   */
  override val isOkButtonEnabledState: StateFlow<Boolean> =
    model.flatMapLatestToStateFlow(scope, initialValue = false) { it.hasValidInputs }

  /**
   * Creates a new [NewCaptureSystemProfilerModel], optionally seeded with the persisted state of
   * the project.
   */
  private fun createModel(isInitial: Boolean): NewCaptureSystemProfilerModel {
    // Cancel the coroutines of the previous model before replacing it.
    if (::modelScope.isInitialized) modelScope.cancel()
    // A fresh child scope per model lets a reset stop only the old model's coroutines while the
    // dialog-level collectors keep running.
    modelScope = scope.createChildScope(isSupervisor = true)
    // Only the first model is seeded from saved project state; a reset passes null, so the form
    // returns to defaults.
    return NewCaptureSystemProfilerModel(
      outputPrefixValidator = OutputPrefixValidator(project),
      showGpuCountersDialog = { deviceGpuCountersModel ->
        GpuCountersDialog(project, deviceGpuCountersModel).show()
      },
      initialPersistedState =
        if (isInitial) NewCaptureSystemProfilerStateService.getNewCaptureSystemProfilerState(project)
        else null,
      scope = modelScope,
    )
  }

  override fun show() {
    // Logged on every show, before the dialog opens.
    SherlockAnalytics.sherlockEvent(SherlockEvent.Type.NEW_CAPTURE_DIALOG_OPENED).log()
    super.show()
  }

  override fun doOKAction() {
    // The base OK handling runs first, then the options are saved so the next dialog opens with
    // the values just used.
    super.doOKAction()
    persistFormOptions()

    // The non-null assertions rely on OK being clickable only while inputs are valid; a null here
    // would throw before the proceed event is logged or recording starts.
    val device = model.value.deviceSelectionModel.selectedReadyDevice.value!!
    val launchTarget = model.value.applicationLaunchOptionsModel.launchTarget.value
    val startTrigger = model.value.launchOptionsModel.startModeModel.validResult.value!!
    val endTrigger = model.value.launchOptionsModel.endModeModel.validResult.value!!
    SherlockAnalytics.sherlockEvent(SherlockEvent.Type.NEW_CAPTURE_DIALOG_PROCEED)
      .setNewCaptureDialogMetadata(
        dialogMetadataProto(
          device,
          launchTarget,
          startTrigger,
          endTrigger,
          traceConfig = model.value.perfettoConfigModel.traceConfigProto,
          vulkanLayers = model.value.perfettoConfigModel.vulkanLayersProto,
        )
      )
      .log()

    // Capture options are built from the same device, target and triggers that were just logged,
    // so the analytics event matches the recording that is started.
    SystemProfilerRecordingInProgressDialog(
        project,
        device = device,
        captureOptions =
          SystemProfilerCaptureOptions(
            outputFile = model.value.outputModel.getValidOutput(),
            launchTarget = launchTarget,
            startTrigger = startTrigger,
            endTrigger = endTrigger,
            perfettoOptions = model.value.perfettoConfigModel.perfettoOptions,
          ),
      )
      .show()
  }

  /**
   * Returns [SherlockEvent.NewCaptureDialogMetadata.Builder] that consists of analytics that we
   * want to collect about the user choices about recording time, device, and the app being
   * recorded.
   */
  private fun dialogMetadataProto(
    device: Device,
    launchTarget: LaunchTarget?,
    startTrigger: CaptureOptions.StartTrigger,
    endTrigger: CaptureOptions.EndTrigger,
    traceConfig: NewCaptureDialogMetadata.TraceConfig,
    vulkanLayers: NewCaptureDialogMetadata.VulkanLayers,
  ): NewCaptureDialogMetadata.Builder {
    // Only the kind of each choice is recorded, not its details such as a delay length, duration
    // or frame count.
    val builder =
      NewCaptureDialogMetadata.newBuilder()
        .setExtendedDeviceInfo(device.getDeviceInfoProto())
        .setLaunchMode(
          if (launchTarget != null) {
            // A non-null launch target means the app is launched; null means attaching to an
            // already running process.
            NewCaptureDialogMetadata.LaunchMode.LAUNCH_MODE_LAUNCH
          } else {
            NewCaptureDialogMetadata.LaunchMode.LAUNCH_MODE_ATTACH
          }
        )
        .setStartTrigger(
          when (startTrigger) {
            // The match has no else branch, so adding a new start trigger kind will not compile
            // until it is mapped here.
            CaptureOptions.StartTrigger.Manual ->
              NewCaptureDialogMetadata.StartTrigger.START_TRIGGER_MANUAL
            CaptureOptions.StartTrigger.OnStartup ->
              NewCaptureDialogMetadata.StartTrigger.START_TRIGGER_ON_STARTUP
            is CaptureOptions.StartTrigger.OnStartupWithDelay ->
              NewCaptureDialogMetadata.StartTrigger.START_TRIGGER_ON_STARTUP_WITH_DELAY
          }
        )
        .setStopTrigger(
          when (endTrigger) {
            // Any duration maps to the single duration value, and frame-based stopping maps to the
            // unknown value.
            CaptureOptions.EndTrigger.Manual ->
              NewCaptureDialogMetadata.StopTrigger.STOP_TRIGGER_MANUAL
            is CaptureOptions.EndTrigger.AfterDuration ->
              NewCaptureDialogMetadata.StopTrigger.STOP_TRIGGER_DURATION
            is CaptureOptions.EndTrigger.AfterFrames ->
              NewCaptureDialogMetadata.StopTrigger.STOP_TRIGGER_UNKNOWN
          }
        )
        .setTraceConfig(traceConfig)
        .setVulkanLayers(vulkanLayers)

    // These fields are only set when launching. For example, a target with no activity and
    // additional args set to an empty string logs the default activity type with additional args
    // marked as provided, because only null counts as absent.
    launchTarget?.let {
      builder.activityType =
        if (launchTarget.activity != null)
          NewCaptureDialogMetadata.ActivityType.ACTIVITY_TYPE_USER_SELECTED
        else NewCaptureDialogMetadata.ActivityType.ACTIVITY_TYPE_DEFAULT
      builder.additionalLaunchArgsProvided = launchTarget.additionalArgs != null
    }

    return builder
  }

  override fun doCancelAction() {
    // The cancel event is logged after the base cancel handling; OK and cancel each log their own
    // event type.
    super.doCancelAction()
    SherlockAnalytics.sherlockEvent(SherlockEvent.Type.NEW_CAPTURE_DIALOG_CANCELLED).log()
  }

  @Composable
  override fun Content() {
    // Because the whole model is replaced on reset, collecting it as state makes the form
    // recompose around the new instance.
    val newCaptureModel by model.collectAsState()
    NewCaptureForm(newCaptureModel)
  }

  @Composable
  override fun Footer() {
    Box(Modifier.fillMaxSize().padding(4.dp), contentAlignment = Alignment.CenterStart) {
      // Reset builds an unseeded model, which also cancels the old model's scope, then saves the
      // defaults so reopening the dialog does not restore the discarded values.
      OutlinedButton(
        onClick = {
          model.value = createModel(false)
          persistFormOptions()
        }
      ) {
        Text("Reset to Default")
      }
    }
  }

  /**
   * Stores the valid persistable state of each sub-model for the project; this runs on both OK and
   * reset.
   */
  private fun persistFormOptions() {
    NewCaptureSystemProfilerStateService.setNewCaptureSystemProfilerState(
      NewCaptureSystemProfilerState(
        launchOptions = model.value.launchOptionsModel.validPersistableState,
        applicationLaunchOptions =
          model.value.applicationLaunchOptionsModel.getValidPersistableState(),
        perfettoConfig = model.value.perfettoConfigModel.validPersistableState,
        vulkanConfig = model.value.perfettoConfigModel.validPersistableVulkanState,
        outputPrefix = model.value.outputModel.getValidPersistableState(),
      ),
      project,
    )
  }

  override fun dispose() {
    // Cancelling the parent scope stops the OK-enabled collection and, since each model scope is
    // created from it, the current model's coroutines.
    scope.cancel()
    super.dispose()
  }
}
