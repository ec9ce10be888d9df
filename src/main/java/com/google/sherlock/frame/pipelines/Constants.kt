package com.google.sherlock.frame.pipelines

import androidx.compose.ui.unit.dp

/**
 * Sizes of the pipeline stages view. The stage bar spreads its six nodes of [NODE_WIDTH] over
 * [MAX_TOTAL_WIDTH].
 */
internal object Constants {
  /** Space between the stage bar and the selected stage's panel. */
  val INTERNAL_SPACING = 8.dp
  val MAX_TOTAL_WIDTH = 480.dp
  val NODE_WIDTH = 64.dp
  /** Outline of an unselected node; a selected node's outline is twice as wide. */
  val NODE_BORDER_WIDTH = 1.dp
  val NODE_INNER_VERTICAL_PADDING = 4.dp
}
