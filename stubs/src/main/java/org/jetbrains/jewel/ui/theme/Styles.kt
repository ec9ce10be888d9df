// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: styles derived from the theme.
package org.jetbrains.jewel.ui.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.styling.TooltipColors
import org.jetbrains.jewel.ui.component.styling.TooltipMetrics
import org.jetbrains.jewel.ui.component.styling.TooltipStyle

val JewelTheme.tooltipStyle: TooltipStyle
  @Composable
  get() {
    val colors = globalColors
    return TooltipStyle(
      TooltipColors(colors.panelBackground, colors.text.normal, colors.borders.normal, Color(0x33000000)),
      TooltipMetrics(PaddingValues(8.dp, 6.dp), 800, 4.dp, 1.dp, 4.dp, DpOffset(0.dp, 16.dp)),
    )
  }
