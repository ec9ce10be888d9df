/*
 * Builds on a SimpleCheckboxModel and a ToggleableTextFieldModel. The checkbox owns the checked
 * flag. The field's on/off flow is checked AND enabled, so unchecking or disabling the box drops
 * the field's error and value. Toggles pass straight through to the inner checkbox.
 */
package com.google.sherlock.common.models.checkbox

import androidx.compose.ui.state.ToggleableState
import com.google.sherlock.common.combineToStateFlow
import com.google.sherlock.common.models.ToggleableTextFieldModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A checkbox with a text field that is on while the box is checked and enabled.
 *
 * [hasPersistentEnableFlow] is whether the box starts checked, i.e. the first value of the flow
 * that switches the field on.
 */
class CheckboxWithTextFieldModel<T>(
  scope: CoroutineScope,
  initialTextValue: String,
  hasPersistentEnableFlow: Boolean,
  inputValidator: (String) -> String?,
  converter: (String) -> T,
  override val enabled: StateFlow<Boolean> = MutableStateFlow(true).asStateFlow(),
) : CheckboxModel {
  /**
   * Built without a callback, so a toggle changes only the checked flow and, through it, the
   * field.
   */
  private val checkbox = SimpleCheckboxModel(scope, hasPersistentEnableFlow, enabled)

  val checked: StateFlow<Boolean> = checkbox.checked

  override val state: StateFlow<ToggleableState> = checkbox.state

  /**
   * Example: checked true with enabled false switches the field off, so it shows no error, counts
   * as valid and gives a null value.
   */
  val textFieldModel: ToggleableTextFieldModel<T, Unit> =
    ToggleableTextFieldModel(
      scope,
      initialTextValue,
      inputValidator,
      converter,
      checked.combineToStateFlow(enabled, scope, Boolean::and),
    )

  override fun onCheckedChange(checked: Boolean) {
    checkbox.onCheckedChange(checked)
  }
}
