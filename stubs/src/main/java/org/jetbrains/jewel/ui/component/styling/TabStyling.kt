// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: plain style holders.
package org.jetbrains.jewel.ui.component.styling

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

class TabColors(
  val background: Color,
  val backgroundHovered: Color,
  val backgroundPressed: Color,
  val backgroundSelected: Color,
  val content: Color,
  val contentDisabled: Color,
  val underlineSelected: Color,
  val underlineHovered: Color,
)

class TabMetrics(val underlineThickness: Dp, val tabPadding: PaddingValues, val tabHeight: Dp, val tabContentSpacing: Dp, val closeContentGap: Dp)

class TabContentAlpha(val contentNormal: Float, val contentDisabled: Float)

/**
 * Carries no icons, unlike Jewel's TabStyle, which also holds the tab icons.
 */
class TabStyle(val colors: TabColors, val metrics: TabMetrics, val contentAlpha: TabContentAlpha)
