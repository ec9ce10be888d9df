/*
 * Keeps a split layout's divider where the user left it across spells of being hidden. One
 * remembered state is handed to the layout. A one-slot array mirrors its divider position: the
 * position is written back each time the layout turns visible, then tracked until it turns hidden
 * again.
 */
package com.google.sherlock.common.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import org.jetbrains.jewel.ui.component.SplitLayoutState

/**
 * A split layout state that keeps its divider position while the layout is hidden (laid out with no
 * room, which would push the divider to a bound): the position is recorded only while [isVisible],
 * and put back when the layout becomes visible again.
 */
@Composable
fun rememberPreservedSplitLayoutState(initialSplitRatio: Float, isVisible: Boolean): SplitLayoutState {
  val state = remember { SplitLayoutState(initialSplitRatio) }
  // A plain array, not snapshot state, so writing it causes no recomposition; it outlives every
  // run of the effect below.
  val preserved = remember { floatArrayOf(initialSplitRatio) }
  // Restarts on each change of isVisible; turning hidden cancels the running collection, so
  // positions pushed to a bound while hidden are never recorded.
  LaunchedEffect(isVisible) {
    if (isVisible) {
      state.dividerPosition = preserved[0]
      // Suspends for as long as the layout stays visible, copying every new divider position.
      snapshotFlow { state.dividerPosition }.collect { preserved[0] = it }
    }
  }
  return state
}
