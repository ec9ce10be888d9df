/*
 * Builds the output-name part of the capture form from an OutputModel. The form reads the model's
 * error message and the resolved name as Compose state. A LaunchedEffect watches the text field
 * and calls onTextChange on every edit, so both values stay current while the user types. The text
 * field, its validation outline and the line below it all follow one nullable error message.
 */
package com.google.sherlock.workflow.capture.newcapture.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import com.google.sherlock.common.composables.ComponentWithInfoTooltip
import com.google.sherlock.common.composables.ComponentWithValidationTooltip
import com.google.sherlock.common.composables.DescriptionSubText
import com.google.sherlock.common.composables.FormColumn
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.Outline
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.TextField
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/**
 * Built once, with one "placeholder: meaning" line per entry, in this order. It is shown only as
 * the tooltip text of the help icon.
 */
private val PLACEHOLDERS_HELP =
  listOf(
      OutputModel.PACKAGE_NAME_PLACEHOLDER to "the package name",
      OutputModel.PACKAGE_NAME_SHORT_PLACEHOLDER to "the last part of the package name",
      OutputModel.DEVICE_NAME_PLACEHOLDER to "the device name",
      OutputModel.DEVICE_MODEL_PLACEHOLDER to "the device model",
      OutputModel.DEVICE_SERIAL_PLACEHOLDER to "the device serial",
      OutputModel.TIMESTAMP_PLACEHOLDER to "the time the dialog opened",
    )
    .joinToString("\n") { (placeholder, meaning) -> "$placeholder: $meaning" }

/** The name the recording is saved under: the prefix field (with its placeholders' help) and the resulting name. */
@Composable
fun OutputForm(model: OutputModel) {
  // Null while the prefix is accepted. Otherwise it holds the text that the tooltip, the outline
  // and the sub-text all show.
  val errorMessage by model.errorMessage.collectAsState()
  // The prefix with its placeholders already replaced by the model, e.g. the package and device
  // values, for the "Saved as" line.
  val output by model.currentTextWithParamsReplaced.collectAsState()

  // The model reads the field only when told that it changed.
  LaunchedEffect(model) { snapshotFlow { model.textFieldState.text.toString() }.collect { model.onTextChange() } }

  FormColumn {
    LabeledFormRow(label = "Name prefix:") {
      // The field's outline changes only when the message has visible text: a null or blank
      // message leaves Outline.None.
      ComponentWithValidationTooltip(popupText = errorMessage) {
        TextField(
          state = model.textFieldState,
          modifier = Modifier.fillMaxWidth(0.8f),
          outline = if (errorMessage.isNullOrBlank()) Outline.None else Outline.Error,
        )
      }
      ComponentWithInfoTooltip(PLACEHOLDERS_HELP) {
        Icon(key = AllIconsKeys.General.ContextHelp, contentDescription = "Help")
      }
    }
    // The empty label keeps the result line lined up under the field in the column layout.
    LabeledFormRow(label = "") {
      // An error replaces the "Saved as" text in the same row. The error color applies only while
      // errorMessage is non-null; otherwise color is null and the default text color is used.
      DescriptionSubText(errorMessage ?: "Saved as: $output", color = JewelTheme.globalColors.text.error.takeIf { errorMessage != null })
    }
  }
}
