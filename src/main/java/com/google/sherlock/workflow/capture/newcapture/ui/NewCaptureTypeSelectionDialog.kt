/*
 * Lets the user pick a capture type from a row of clickable cards, then opens the configuration
 * dialog for that type once the choice is confirmed. The model is seeded from the project's
 * session service, so the last confirmed choice is preselected when the dialog reopens. Content
 * observes the model's selected type and redraws the card highlights and the description whenever
 * it changes. A single click only updates the model, while a double click also confirms. On OK the
 * choice is written back to the session service before the follow-up dialog is shown.
 */
package com.google.sherlock.workflow.capture.newcapture.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.android.tools.sherlock.common.system.common.composables.ComposeDialog
import com.android.tools.sherlock.common.system.views.constants.Theme
import com.google.sherlock.common.composables.FormColumn
import com.google.sherlock.workflow.capture.newcapture.ui.frameprofiler.NewCaptureFrameProfilerDialog
import com.google.sherlock.workflow.capture.newcapture.ui.systemprofiler.NewCaptureSystemProfilerDialog
import com.intellij.openapi.project.Project

import java.awt.Dimension

import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icon.IconKey

class NewCaptureTypeSelectionDialog(project: Project) :
  ComposeDialog(
    project,
    title = "New Capture",
    okButtonText = "Configure",
    minimumSize = Dimension(500, 320),
  ) {
  /**
   * Starts from the type saved in the session service; clicks change only this model until
   * doOKAction copies the value back.
   */
  private val model =
    NewCaptureTypeSelectionModel(
      NewCaptureTypeSelectionSessionService.getInstance(project).selectedType
    )

  @Composable
  override fun Content() {
    // Collecting the state makes Content recompose after each selectType call, so the highlight
    // and the description below follow the current choice.
    val selectedType by model.selectedType.collectAsState()

    Column(
      modifier = Modifier.padding(vertical = 16.dp),
      verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // One card is built per enum entry, so a new TraceType appears here on its own but also
        // needs its own branch in iconFor.
        NewCaptureTypeSelectionModel.TraceType.entries.forEach { type ->
          CaptureTypeCard(
            title = type.displayName,
            isSelected = selectedType == type,
            iconKey = iconFor(type),
            onClick = { model.selectType(type) },
            onDoubleClick = {
              model.selectType(type)
              doOKAction()
            },
          )
        }
      }

      // Description of selected type
      FormColumn {
        Text(text = selectedType.title, fontWeight = FontWeight.Bold)
        Text(
          text = selectedType.description,
          color = JewelTheme.globalColors.text.info,
        )
      }
    }
  }

  @Composable
  private fun CaptureTypeCard(
    title: String,
    isSelected: Boolean,
    iconKey: IconKey,
    onClick: () -> Unit,
    onDoubleClick: () -> Unit,
  ) {
    // Remembered so the same interaction source survives recomposition; a new source on each pass
    // would reset the hover state.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()

    // Selection wins over hover, so a hovered card that is already selected keeps the selection
    // tint.
    val backgroundColor =
      when {
        isSelected -> JewelTheme.globalColors.outlines.focused.copy(alpha = 0.1f)
        isHovered -> JewelTheme.globalColors.text.normal.copy(alpha = 0.1f)
        else -> Color.Transparent
      }

    Column(
      modifier =
        Modifier.size(130.dp)
          .hoverable(interactionSource = interactionSource)
          .background(backgroundColor, ROUNDED_CORNERS)
          .focusProperties { canFocus = false }
          .combinedClickable(onDoubleClick = onDoubleClick, onClick = onClick),
      verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Box(
        modifier =
          Modifier.size(56.dp).background(Color.Gray.copy(alpha = 0.15f), ROUNDED_CORNERS),
        contentAlignment = Alignment.Center,
      ) {
        Icon(
          key = iconKey,
          contentDescription = title,
          modifier = Modifier.size(40.dp),
        )
      }

      Text(
        text = title,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
      )
    }
  }

  /**
   * The when has no else branch, so adding a TraceType without an icon here fails to compile.
   */
  private fun iconFor(type: NewCaptureTypeSelectionModel.TraceType): IconKey =
    when (type) {
      NewCaptureTypeSelectionModel.TraceType.SYSTEM_PROFILER -> Theme.Icon.KERNEL.iconKey
      NewCaptureTypeSelectionModel.TraceType.FRAME_PROFILER -> Theme.Icon.FRAME.iconKey
    }

  override fun doOKAction() {
    // The parent OK handling runs first; the choice is then saved and the next dialog opened.
    super.doOKAction()

    // Saving the confirmed type here is what preselects it the next time this dialog is built for
    // the same project.
    NewCaptureTypeSelectionSessionService.getInstance(project).selectedType =
      model.selectedType.value

    // Only SYSTEM_PROFILER gets the system profiler dialog; every other type falls through to the
    // frame profiler dialog.
    if (model.selectedType.value == NewCaptureTypeSelectionModel.TraceType.SYSTEM_PROFILER) {
      // Show the dialog for configuring system profiler traces
      NewCaptureSystemProfilerDialog(project).show()
    } else {
      // Default: Show frame profiler dialog for configuring frame profiler traces
      NewCaptureFrameProfilerDialog(project).show()
    }
  }

  companion object {
    /**
     * Shared by the card background and the icon box so both use the same 8 dp corners.
     */
    private val ROUNDED_CORNERS = RoundedCornerShape(8.dp)
  }
}
