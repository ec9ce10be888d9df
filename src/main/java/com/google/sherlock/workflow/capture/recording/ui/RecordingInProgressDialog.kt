/*
 * Shows a Compose dialog that controls an in-progress recording. It builds a
 * RecordingInProgressDialogModel from the supplied recording manager and triggers, then renders
 * the model's UI state as a status line, a progress bar and an optional action button. The model
 * receives the dialog's coroutine scope and two callbacks: one closes the dialog and one cancels
 * it. If building the model throws IllegalStateException, the dialog shows only an error text.
 * Otherwise the model is tied to the dialog's disposable and initialized in show(), and dispose()
 * cancels the scope.
 */
package com.google.sherlock.workflow.capture.recording.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.android.tools.profiler.core.CaptureOptions
import com.android.tools.sherlock.common.system.common.composables.ComposeDialog
import com.google.sherlock.workflow.capture.recording.RecordingManager
import com.google.sherlock.workflow.capture.recording.ui.RecordingInProgressDialogModel.ProgressInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.awt.Dimension
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.DefaultButton
import org.jetbrains.jewel.ui.component.HorizontalProgressBar
import org.jetbrains.jewel.ui.component.IndeterminateHorizontalProgressBar
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.theme.defaultButtonStyle

/**
 * Dialog that shows the recording status and controls the recording. This dialog contains a button
 * and a label showing the length of the current recording.
 */
abstract class RecordingInProgressDialog(
  project: Project,
  getRecordingManager: () -> RecordingManager,
  private val startTrigger: CaptureOptions.StartTrigger,
  private val endTrigger: CaptureOptions.EndTrigger,
) : ComposeDialog(project, "Control Recording", size = Dimension(400, 100)) {

  /**
   * Runs model work on the Default dispatcher. Because of SupervisorJob, a failing child coroutine
   * does not cancel its siblings.
   */
  private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

  init {
    // Kotlin runs initializers and init blocks in declaration order. This block therefore runs
    // after scope is created and before the model property below is built.
    super.init()
  }

  private val model =
    try {
      // onFinish posts close onto the Swing event dispatch thread with invokeLater. onCancel
      // instead calls doCancelAction directly on whichever thread invokes it.
      RecordingInProgressDialogModel(
        project,
        getRecordingManager(),
        startTrigger,
        endTrigger,
        onFinish = { SwingUtilities.invokeLater { close(OK_EXIT_CODE) } },
        onCancel = { doCancelAction() },
        scope,
      )
    } catch (e: IllegalStateException) {
      // The model could not be created; the dialog shows an error instead.
      null
    }

  init {
    // Disposing the dialog's disposable also disposes the model. When creation failed, nothing is
    // registered.
    model?.let { Disposer.register(disposable, it) }
  }

  override fun show() {
    // Prepares the model before the dialog appears. The null-safe call skips this step when model
    // creation failed.
    model?.initialize()
    super.show()
  }

  override fun dispose() {
    // Cancels the coroutines launched in scope before the parent class tears the dialog down.
    scope.cancel()
    super.dispose()
  }

  @Composable
  override fun Content() {
    Box(Modifier.fillMaxSize().padding(12.dp), contentAlignment = Alignment.Center) {
      // A null model means the constructor threw, so no recording controls can be built.
      if (model == null) {
        SelectionContainer { Text("An error occurred. Contact the Android Studio team.") }
      } else {
        RecordingContent()
      }
    }
  }

  @Composable
  private fun RecordingContent() {
    // The !! holds because Content calls this only when model is non-null. collectAsState
    // recomposes the controls each time uiState emits a new value.
    val uiState by model!!.uiState.collectAsState()
    RecordingInProgressDialog.RecordingControls(
      text = uiState.text,
      buttonText = uiState.buttonText,
      progress = uiState.progress,
      enabled = uiState.buttonEnabled,
      onClick = uiState.onButtonClick,
    )
  }

  companion object {
    @Composable
    private fun RecordingControls(
      text: String,
      buttonText: String?,
      progress: ProgressInfo?,
      enabled: Boolean = true,
      onClick: () -> Unit = {},
    ) {
      // Only the two in-progress variants carry elapsed time. NotStarted and null progress produce
      // no seconds suffix.
      val timeElapsed =
        when (progress) {
          is ProgressInfo.DeterminateProgress -> progress.timeElapsed
          is ProgressInfo.IndeterminateProgress -> progress.timeElapsed
          else -> null
        }
      Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier,
      ) {
        SelectionContainer {
          // With text "Recording" and 5.7 seconds elapsed, this shows "Recording (5 seconds)",
          // because inWholeSeconds truncates.
          Text(
            if (timeElapsed != null) {
              "$text (${timeElapsed.inWholeSeconds} seconds)"
            } else {
              text
            }
          )
        }
        // The row is fixed to the default button's minimum height, so its height stays stable
        // whether or not the button is shown.
        Row(
          horizontalArrangement = Arrangement.spacedBy(12.dp),
          verticalAlignment = Alignment.CenterVertically,
          modifier = Modifier.height(JewelTheme.defaultButtonStyle.metrics.minSize.height),
        ) {
          when (progress) {
            is ProgressInfo.DeterminateProgress -> {
              HorizontalProgressBar(
                progress.progress,
                modifier = Modifier.weight(1f).height(PROGRESS_BAR_HEIGHT),
              )
            }
            is ProgressInfo.NotStarted -> {
              // NotStarted draws an empty determinate bar at 0 instead of hiding the bar.
              HorizontalProgressBar(0f, modifier = Modifier.weight(1f).height(PROGRESS_BAR_HEIGHT))
            }
            is ProgressInfo.IndeterminateProgress -> {
              IndeterminateHorizontalProgressBar(modifier = Modifier.weight(1f).height(PROGRESS_BAR_HEIGHT))
            }
            // With null progress no bar is drawn, leaving only the button if there is one.
            null -> { }
          }
          // A null buttonText hides the button entirely, and enabled and onClick then go unused.
          if (buttonText != null) {
            DefaultButton(onClick = onClick, enabled = enabled) { Text(buttonText) }
          }
        }
      }
    }

    /**
     * All three progress bar variants share this thickness.
     */
    private val PROGRESS_BAR_HEIGHT = 5.dp
  }
}
