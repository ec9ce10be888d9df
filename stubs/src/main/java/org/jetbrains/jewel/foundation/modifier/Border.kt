// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation.
package org.jetbrains.jewel.foundation.modifier

import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import org.jetbrains.jewel.foundation.Stroke

/** Draws a border; Compose draws it inside the bounds, whatever the [alignment]. */
fun Modifier.border(alignment: Stroke.Alignment, width: Dp, color: Color, shape: Shape = RectangleShape, expand: Dp = Dp.Unspecified): Modifier =
  border(width, color, shape)
