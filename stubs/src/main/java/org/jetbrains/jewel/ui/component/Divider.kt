// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.Orientation

/** A line across ([Orientation.Horizontal]) or down ([Orientation.Vertical]) the space it gets. */
@Composable
fun Divider(
  orientation: Orientation,
  modifier: Modifier = Modifier,
  color: Color = Color.Unspecified,
  thickness: Dp = Dp.Unspecified,
  startIndent: Dp = Dp.Unspecified,
) {
  // An unspecified thickness is always 1 dp and an unspecified colour the theme's normal border
  // colour in this stub, where Jewel takes both from the theme's divider style.
  val lineThickness = if (thickness.isSpecified) thickness else 1.dp
  val indent =
    when {
      !startIndent.isSpecified || startIndent == 0.dp -> Modifier
      orientation == Orientation.Horizontal -> Modifier.padding(start = startIndent)
      else -> Modifier.padding(top = startIndent)
    }
  val size =
    when (orientation) {
      Orientation.Horizontal -> Modifier.height(lineThickness).fillMaxWidth()
      Orientation.Vertical -> Modifier.fillMaxHeight().width(lineThickness)
    }
  Box(modifier.then(indent).then(size).background(color.takeOrElse { JewelTheme.globalColors.borders.normal }))
}

/** A section title followed by a line to the end of the row. */
@Composable
fun GroupHeader(text: String, modifier: Modifier = Modifier) {
  Row(modifier, verticalAlignment = Alignment.CenterVertically) {
    Text(text)
    Divider(Orientation.Horizontal, Modifier.weight(1f).padding(start = 8.dp))
  }
}
