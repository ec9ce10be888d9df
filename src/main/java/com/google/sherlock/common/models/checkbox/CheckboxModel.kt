/*
 * The contract the UI uses for a checkbox: read enabled and state, report each toggle through
 * onCheckedChange.
 */
package com.google.sherlock.common.models.checkbox

import androidx.compose.ui.state.ToggleableState
import kotlinx.coroutines.flow.StateFlow

/** A checkbox: whether it can be toggled, its state, and what toggling it does. */
interface CheckboxModel {
  val enabled: StateFlow<Boolean>
  val state: StateFlow<ToggleableState>

  fun onCheckedChange(checked: Boolean)
}
