package com.google.sherlock.common.models.checkbox

import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.state.ToggleableState.Indeterminate
import androidx.compose.ui.state.ToggleableState.Off
import com.google.sherlock.common.combineToStateFlow
import com.google.sherlock.common.mapToStateFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Implementation of [CheckboxModel] whose state is derived from a group of child checkboxes.
 *
 * A tri state checkbox has at least one child checkbox. Children that are disabled and
 * [ToggleableState.Off] are ignored; the remaining children are the active ones.
 *  - When all the active children share the same [ToggleableState], the tri state checkbox is in
 *  that state.
 *  - When there are no active children, the tri state checkbox is [ToggleableState.Off].
 *  - Otherwise the tri state checkbox is [ToggleableState.Indeterminate].
 *
 * Toggling a tri state checkbox will instruct all its enabled children to be in the same
 * [ToggleableState].
 */
class TriStateCheckboxModel(
  scope: CoroutineScope,
  override val enabled: StateFlow<Boolean> = MutableStateFlow(true).asStateFlow(),
  private val children: List<CheckboxModel>,
  private val onCheckedCallback: (Boolean) -> Unit = {},
) : CheckboxModel {
  init {
    require(children.isNotEmpty())
  }

  override val state: StateFlow<ToggleableState>

  init {
    val childrenStateEnabledFlow =
      children.map { child ->
        child.state.combineToStateFlow(child.enabled, scope) { childState, childEnabled ->
          childState to childEnabled
        }
      }
    val childrenStateEnabledCombinedFlow = combine(childrenStateEnabledFlow) { it.toList() }
    // This `stateIn()` will have the same lifetime as `scope`.
    state =
      childrenStateEnabledCombinedFlow
        .stateIn(scope, SharingStarted.Eagerly, childrenStateEnabledFlow.map { it.value })
        .mapToStateFlow(scope) { childrenState ->
          val activeChildrenState =
            buildList {
              // Only children that are both disabled and Off are dropped. A disabled child that is
              // On or Indeterminate still counts.
              childrenState.forEach { (childState, childEnabled) ->
                if (!(!childEnabled && childState == Off)) {
                  add(childState)
                }
              }
            }
          // Example: children (On, enabled), (Off, disabled), (On, disabled) leave active [On,
          // On], giving On. If every child is disabled and Off, the list is empty and the result
          // is Off.
          val defaultState = activeChildrenState.firstOrNull() ?: Off
          // Any mix, such as active [On, Off], gives Indeterminate.
          if (activeChildrenState.all { it == defaultState }) defaultState else Indeterminate
        }
  }

  override fun onCheckedChange(checked: Boolean) {
    // Throws IllegalStateException while disabled, before any child or callback is touched.
    check(enabled.value)

    updateChildren(checked)
    // Runs only after all enabled children were told the new value.
    onCheckedCallback(checked)
  }

  private fun updateChildren(checked: Boolean) {
    // Disabled children keep their state, so after a toggle the box can stay Indeterminate if a
    // disabled child is On.
    for (child in children.filter { it.enabled.value }) {
      child.onCheckedChange(checked)
    }
  }
}
