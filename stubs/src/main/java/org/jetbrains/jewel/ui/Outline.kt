// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: the validation outline of a field.
package org.jetbrains.jewel.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.jetbrains.jewel.foundation.theme.JewelTheme

enum class Outline {
  None,
  Warning,
  Error;

  companion object {
    fun of(warning: Boolean, error: Boolean): Outline =
      when {
        error -> Error
        warning -> Warning
        else -> None
      }
  }
}

/** The border colour of a field: the outline's colour, else the focused or normal border. */
@Composable
internal fun Outline.borderColor(focused: Boolean, enabled: Boolean): Color {
  val colors = JewelTheme.globalColors
  return when {
    !enabled -> colors.borders.disabled
    this == Outline.Error -> if (focused) colors.outlines.focusedError else colors.outlines.error
    this == Outline.Warning -> colors.outlines.warning
    focused -> colors.borders.focused
    else -> colors.borders.normal
  }
}
