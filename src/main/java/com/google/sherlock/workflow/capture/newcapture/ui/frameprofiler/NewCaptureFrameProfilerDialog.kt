/*
 * Shows a dialog that configures a frame profiler capture and hands a valid configuration to a
 * recording dialog. The form model lives in a state flow and is rebuilt on reset, and each model
 * gets its own child coroutine scope, which is cancelled when that model is replaced. The OK
 * button follows the current model's validity. Confirming saves the form, logs analytics and opens
 * the recording dialog with the chosen device and launch target. Disposing the dialog cancels the
 * parent scope, which also ends any model scope.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.frameprofiler

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.android.tools.profiler.core.CaptureOptions
import com.android.tools.profiler.tasks.frame.FrameProfilerCaptureOptions
import com.android.tools.sherlock.common.analytics.SherlockAnalytics
import com.android.tools.sherlock.common.analytics.log
import com.android.tools.sherlock.common.system.common.composables.ComposeDialog
import com.google.sherlock.common.composables.FormRow
import com.google.sherlock.common.createChildScope
import com.google.sherlock.common.flatMapLatestToStateFlow
import com.google.sherlock.workflow.capture.newcapture.OutputPrefixValidator
import com.google.sherlock.workflow.capture.newcapture.ui.PREFERRED_DIALOG_SIZE
import com.google.sherlock.workflow.capture.recording.ui.FrameProfilerRecordingDialog
import com.google.wireless.android.sdk.stats.SherlockEvent
import com.intellij.openapi.project.Project

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.OutlinedButton
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/** Dialog for initiating a frame profiler capture. */
class NewCaptureFrameProfilerDialog(project: Project) :
  ComposeDialog(project, title = "Configure a GFXR Recording", size = PREFERRED_DIALOG_SIZE) {

  /**
   * Must be declared before model, because model's initializer calls createModel, which builds a
   * child of this scope.
   */
  private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
  /**
   * Holds the scope of the model now in use, so that building a replacement model can cancel the
   * previous one's work.
   */
  private var modelScope: CoroutineScope? = null

  /**
   * The first model loads the saved state, so the form reopens with the user's last choices.
   */
  private val model =
    MutableStateFlow(createModel(true))

  /**
   * With loadInitialState false, the model gets a null initial state, which is how the reset
   * button empties the form.
   */
  private fun createModel(loadInitialState: Boolean): NewCaptureFrameProfilerModel {
    modelScope?.cancel()
    modelScope = scope.createChildScope(true)
    val outputPrefixValidator = OutputPrefixValidator(project)
    val initialState = when {
      loadInitialState -> NewCaptureFrameProfilerStateService.getNewCaptureFrameProfilerState(project)
      else -> null
    }

    return NewCaptureFrameProfilerModel(
      outputPrefixValidator = outputPrefixValidator,
      initialState = initialState,
      scope = modelScope!!
    )
  }

  /**
   * Switches to the newest model's hasValidInputs whenever model is replaced, and reports false
   * until a value arrives.
   */
  override val isOkButtonEnabledState: StateFlow<Boolean> =
    model.flatMapLatestToStateFlow(scope = scope, initialValue = false) {
      it.hasValidInputs
    }

  @Composable
  override fun Content() {
    // Reading the flow as state recomposes the form when reset swaps in a new model.
    val modelComposable = model.collectAsState().value

    NewCaptureFrameProfilerForm(modelComposable)
  }

  @Composable
  override fun Footer() {
    Box(
      modifier = Modifier.fillMaxSize().padding(4.dp),
      contentAlignment = Alignment.CenterStart,
    ) {
      // Saves the emptied state right away, so the next time the dialog opens it also starts
      // blank.
      OutlinedButton(
        onClick = {
          model.value = createModel(false)
          persistFormOptions()
        },
        content = { Text("Reset fields") },
      )
    }
  }

  override fun show() {
    SherlockAnalytics.sherlockEvent(SherlockEvent.Type.NEW_CAPTURE_FRAME_PROFILER_DIALOG_OPENED).log()
    super.show()
  }

  override fun doOKAction() {
    super.doOKAction()
    persistFormOptions()
    // Relies on OK being enabled only with valid inputs; if no ready device or launch target is
    // set, the !! throws.
    val device = model.value.deviceSelectionModel.selectedReadyDevice.value!!
    val launchTarget = model.value.applicationLaunchOptionsModel.launchTarget.value!!

    SherlockAnalytics.sherlockEvent(SherlockEvent.Type.NEW_CAPTURE_FRAME_PROFILER_DIALOG_PROCEED)
      .setNewCaptureFrameProfilerDialogMetadata(
        SherlockEvent.NewCaptureFrameProfilerDialogMetadata.newBuilder()
          .setExtendedDeviceInfo(device.getDeviceInfoProto())
          .setActivityType(
            when {
              // For example, a launch target with an activity set is logged as user-selected, and
              // one without is logged as default.
              launchTarget.activity != null ->
                SherlockEvent.NewCaptureFrameProfilerDialogMetadata.ActivityType
                  .ACTIVITY_TYPE_USER_SELECTED
              else ->
                SherlockEvent.NewCaptureFrameProfilerDialogMetadata.ActivityType
                  .ACTIVITY_TYPE_DEFAULT
            }
          )
          .setAdditionalLaunchArgsProvided(launchTarget.additionalArgs != null)
      )
      .log()

    // The capture starts when the user triggers it and ends after one frame.
    FrameProfilerRecordingDialog(
        project = project,
        device = device,
        captureOptions =
          FrameProfilerCaptureOptions(
            outputPath = model.value.outputModel.getValidOutput(),
            launchTarget = model.value.applicationLaunchOptionsModel.launchTarget.value!!,
            startTrigger = CaptureOptions.StartTrigger.Manual,
            endTrigger = CaptureOptions.EndTrigger.AfterFrames(1),
          ),
      )
      .show()
  }

  override fun doCancelAction() {
    super.doCancelAction()
    // Logged after the base cancel action has run.
    SherlockAnalytics.sherlockEvent(SherlockEvent.Type.NEW_CAPTURE_FRAME_PROFILER_DIALOG_CANCELLED).log()
  }

  /**
   * Only the valid persistable parts of the launch options and the output prefix are stored for
   * this project.
   */
  private fun persistFormOptions() {
    NewCaptureFrameProfilerStateService.setNewCaptureFrameProfilerState(
      NewCaptureFrameProfilerStateService.NewCaptureFrameProfilerState(
        applicationLaunchOptions = model.value.applicationLaunchOptionsModel.getValidPersistableState(),
        outputPrefix = model.value.outputModel.getValidPersistableState(),
      ),
      project,
    )
  }

  override fun dispose() {
    // Cancelling the parent scope also stops the current model scope, which is its child.
    scope.cancel()
    super.dispose()
  }
}

/**
 * A row with a reset icon next to the same label, for use as the content of a button.
 */
internal val restoreDefaultsButtonContent: @Composable () -> Unit = {
    FormRow {
        Icon(AllIconsKeys.General.Reset, contentDescription = "Restore defaults")
        Text("Restore defaults")
    }
}
