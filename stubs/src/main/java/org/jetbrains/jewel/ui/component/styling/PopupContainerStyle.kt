// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: plain style holders.
package org.jetbrains.jewel.ui.component.styling

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize

class PopupContainerColors(val background: Color, val border: Color, val shadow: Color)

class PopupContainerMetrics(
  val cornerSize: Dp,
  val menuMargin: PaddingValues,
  val contentPadding: PaddingValues,
  val offset: DpOffset,
  val shadowSize: Dp,
  val borderWidth: Dp,
)

class PopupContainerStyle(val isDark: Boolean, val colors: PopupContainerColors, val metrics: PopupContainerMetrics)

class TooltipColors(val background: Color, val content: Color, val border: Color, val shadow: Color)

/**
 * Here showDelay is a Long of milliseconds, which Tooltip passes as delayMillis, where Jewel's
 * TooltipMetrics uses a Duration.
 */
class TooltipMetrics(
  val contentPadding: PaddingValues,
  val showDelay: Long,
  val cornerSize: Dp,
  val borderWidth: Dp,
  val shadowSize: Dp,
  val minSize: DpSize = DpSize.Zero,
)

class TooltipStyle(val colors: TooltipColors, val metrics: TooltipMetrics)
