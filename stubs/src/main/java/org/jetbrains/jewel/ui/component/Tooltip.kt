// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.theme.tooltipStyle

/** Shows [tooltip] while the pointer rests on [content]; nothing when not [enabled]. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Tooltip(
  tooltip: @Composable () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  content: @Composable () -> Unit,
) {
  if (!enabled) {
    Box(modifier) { content() }
    return
  }
  // Only the background, border and padding of the style are applied; the content colour, corner
  // size and shadow are not, unlike Jewel's tooltip.
  val style = JewelTheme.tooltipStyle
  TooltipArea(
    tooltip = {
      Box(
        Modifier.background(style.colors.background)
          .border(style.metrics.borderWidth, style.colors.border)
          .padding(style.metrics.contentPadding)
      ) {
        tooltip()
      }
    },
    modifier = modifier,
    delayMillis = style.metrics.showDelay.toInt(),
    content = content,
  )
}
