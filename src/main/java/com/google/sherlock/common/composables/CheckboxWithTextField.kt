/*
 * Shows a checkbox next to a toggleable text field, with both driven by one
 * CheckboxWithTextFieldModel. The model's enabled and checked state flows are collected, so the
 * row recomposes when either emits. Checkbox clicks go to the model, and the field's text color
 * follows the enabled state.
 */
package com.google.sherlock.common.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.google.sherlock.common.models.checkbox.CheckboxWithTextFieldModel

import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.component.Checkbox

@Composable
fun <T> CheckboxWithTextField(
  checkboxText: String,
  fieldSuffix: String?,
  model: CheckboxWithTextFieldModel<T>,
) {
  // Collecting as state subscribes for as long as this composable stays in the composition.
  val enabled by model.enabled.collectAsState()
  val checked by model.checked.collectAsState()

  Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
    Checkbox(checked = checked, onCheckedChange = model::onCheckedChange, enabled = enabled)
    // The text color here greys out the field's text whenever the model is disabled.
    ToggleableTextField(model.textFieldModel, checkboxText, fieldSuffix, textColor(enabled))
  }
}

/**
 * Uses the surrounding content color when enabled, and the theme's disabled text color otherwise.
 */
@Composable
private fun textColor(enabled: Boolean): Color =
  if (enabled) {
    LocalContentColor.current
  } else {
    JewelTheme.globalColors.text.disabled
  }
