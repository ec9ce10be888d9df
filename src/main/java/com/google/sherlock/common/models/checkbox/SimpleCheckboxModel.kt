/*
 * Stores one checked flag, derives a two-state ToggleableState from it, and runs an optional
 * callback on each user change.
 */
package com.google.sherlock.common.models.checkbox

import androidx.compose.ui.state.ToggleableState
import com.google.sherlock.common.mapToStateFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A checkbox that is checked or not. [onCheckedChange] runs after each change the user makes.
 */
class SimpleCheckboxModel(
  scope: CoroutineScope,
  initialChecked: Boolean,
  override val enabled: StateFlow<Boolean> = MutableStateFlow(true).asStateFlow(),
  onCheckedChange: (Boolean) -> Unit = {},
) : CheckboxModel {
  private val onCheckedChangeCallback = onCheckedChange

  private val _checked = MutableStateFlow(initialChecked)
  val checked: StateFlow<Boolean> = _checked.asStateFlow()

  // ToggleableState(Boolean) gives only On or Off, never Indeterminate.
  override val state: StateFlow<ToggleableState> = checked.mapToStateFlow(scope) { ToggleableState(it) }

  fun isChecked(): Boolean = checked.value

  override fun onCheckedChange(checked: Boolean) {
    // Set before the callback, so the callback sees the new value. Setting the same value again
    // still runs the callback, while the flows emit nothing new.
    _checked.value = checked
    onCheckedChangeCallback(checked)
  }
}
