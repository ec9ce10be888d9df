package com.google.sherlock.frame.performance

import androidx.compose.ui.unit.dp

/** Sizes shared by the Performance tab's panels. */
object Consts {
  /** Padding around the content of a tab under a tab strip. */
  val TAB_CONTAINER_PADDING = 8.dp
}
