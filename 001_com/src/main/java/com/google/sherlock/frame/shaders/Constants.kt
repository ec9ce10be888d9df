package com.google.sherlock.frame.shaders

import androidx.compose.ui.unit.dp

/**
 * Spacing shared by the shader views, in density-independent pixels.
 */
internal object Constants {
  val DEFAULT_PADDING = 8.dp
}
