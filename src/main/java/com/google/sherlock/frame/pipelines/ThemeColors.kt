package com.google.sherlock.frame.pipelines

import androidx.compose.ui.graphics.Color

/** The colors of one node in the pipeline stage bar. */
internal data class ThemeColors(
  val outline: Color,
  val background: Color,
  val text: Color,
)
