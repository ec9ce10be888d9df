package com.google.sherlock.frame.shaders

import androidx.compose.ui.unit.dp

/**
 * Spacing shared by the shader views, in density-independent pixels.
 */
internal object Constants {
  val DEFAULT_PADDING = 8.dp
  /** Least space between the format tabs and the module label in the row below a shader. */
  val SHADER_MODULE_GAP = 16.dp
}
