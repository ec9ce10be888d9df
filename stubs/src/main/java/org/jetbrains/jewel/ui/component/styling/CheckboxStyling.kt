// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: plain style holders.
package org.jetbrains.jewel.ui.component.styling

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize

class CheckboxColors(
  val checkmark: Color,
  val checkmarkDisabled: Color,
  val box: Color,
  val boxSelected: Color,
  val boxDisabled: Color,
  val border: Color,
  val borderFocused: Color,
  val borderDisabled: Color,
  val content: Color,
  val contentDisabled: Color,
)

class CheckboxMetrics(
  val checkboxSize: DpSize,
  val checkboxCornerSize: Dp,
  val iconContentGap: Dp,
)

/**
 * Holds no icons, unlike Jewel's CheckboxStyle, which also carries checkbox icons.
 */
class CheckboxStyle(val colors: CheckboxColors, val metrics: CheckboxMetrics)
