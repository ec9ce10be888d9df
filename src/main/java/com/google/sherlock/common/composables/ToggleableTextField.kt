/*
 * Binds a ToggleableTextFieldModel to a Jewel single-line field or multi-line area. Each
 * composable reads the model's enabled and error message state flows, so a change in either
 * recomposes the control. It also forwards every text edit to a collector built from the same
 * model. The error message feeds both the tooltip and the red outline.
 */
package com.google.sherlock.common.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.models.ToggleableTextFieldModel
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.Outline
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.TextArea
import org.jetbrains.jewel.ui.component.TextField

@Composable
fun <T> ToggleableTextField(
  model: ToggleableTextFieldModel<T, *>,
  prefix: String? = null,
  suffix: String? = null,
  textColor: Color = LocalContentColor.current,
) {
  val enabled by model.enabled.collectAsState()
  val errorMessage by model.errorMessage.collectAsState()

  // Keyed on model, so passing a new model cancels the old collection and starts one on the new
  // text state. snapshotFlow emits the current text first, then each changed value.
  LaunchedEffect(model) {
    snapshotFlow { model.textFieldState.text.toString() }
      .collect(ToggleableTextFieldCollector(model))
  }

  Row (
    horizontalArrangement = Arrangement.spacedBy(6.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    prefix?.let {
      Text(
        text = it,
        color = textColor,
      )
    }
    // A null or blank message leaves the outline at None. Any other text switches it to Error.
    ComponentWithValidationTooltip(
      popupText = errorMessage
    ) {
      TextField(
        state = model.textFieldState,
        modifier = Modifier.width(60.dp),
        enabled = enabled,
        outline = if (errorMessage.isNullOrBlank()) Outline.None else Outline.Error
      )
    }
    suffix?.let {
      Text(
        text = it,
        color = textColor,
      )
    }
  }
}

@Composable
fun <T> ToggleableTextArea(
  model: ToggleableTextFieldModel<T, *>,
  modifier: Modifier = Modifier,
) {
  val enabled by model.enabled.collectAsState()
  val errorMessage by model.errorMessage.collectAsState()

  // This uses the same text-to-collector wiring as ToggleableTextField.
  LaunchedEffect(model) {
    snapshotFlow { model.textFieldState.text.toString() }
      .collect(ToggleableTextFieldCollector(model))
  }

  ComponentWithValidationTooltip(
    popupText = errorMessage
  ) {
    // The caller's modifier applies only here, unlike the field's fixed width.
    TextArea(
      state = model.textFieldState,
      modifier = modifier,
      enabled = enabled,
      outline = if (errorMessage.isNullOrBlank()) Outline.None else Outline.Error
    )
  }
}
