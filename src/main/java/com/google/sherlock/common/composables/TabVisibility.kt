/*
 * Picks, per tab, between filling the container and a zero-size layout that still measures its
 * child at full size.
 */
package com.google.sherlock.common.composables

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout

/**
 * Shows the content of a tab that stays composed while another tab is selected: a visible tab fills
 * its container; a hidden one is still measured at that size, so its layout is kept, but takes no
 * space and is not placed, so it is neither drawn nor reached by input.
 */
fun Modifier.tabVisibility(isVisible: Boolean): Modifier =
  if (isVisible) {
    fillMaxSize()
  } else {
    layout { measurable, constraints ->
      measurable.measure(
        constraints.copy(minWidth = constraints.maxWidth, minHeight = constraints.maxHeight)
      )
      // Reports no size and places nothing.
      layout(0, 0) {}
    }
  }
