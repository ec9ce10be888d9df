// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation.
package org.jetbrains.jewel.ui.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.theme.JewelTheme

/** A 16 dp spinner: a turning arc. */
@Composable
fun CircularProgressIndicator(modifier: Modifier = Modifier) {
  // Drawn here as one arc turning once a second in the info text colour, while Jewel's indicator
  // steps through a set of spinner icon frames.
  val color = JewelTheme.globalColors.text.info
  val turn by
    rememberInfiniteTransition().animateFloat(0f, 360f, infiniteRepeatable(tween(1000, easing = LinearEasing)))
  Canvas(modifier.size(16.dp)) {
    val stroke = 2.dp.toPx()
    rotate(turn) {
      drawArc(
        color,
        startAngle = 0f,
        sweepAngle = 270f,
        useCenter = false,
        topLeft = Offset(stroke / 2, stroke / 2),
        size = Size(size.width - stroke, size.height - stroke),
        style = Stroke(stroke, cap = StrokeCap.Round),
      )
    }
  }
}

/** A bar filled to [progress] (0 to 1). */
@Composable
fun HorizontalProgressBar(progress: Float, modifier: Modifier = Modifier) {
  // The track and fill colours here are fixed, one track colour each for dark and light themes and
  // the theme accent for the fill, while Jewel's bar takes its colours from a progress bar style.
  val track = trackColor()
  val fill = JewelTheme.definition.accent
  Canvas(modifier.defaultMinSize(minWidth = 64.dp, minHeight = 4.dp)) {
    val radius = CornerRadius(size.height / 2)
    drawRoundRect(track, cornerRadius = radius)
    val filled = size.width * progress.coerceIn(0f, 1f)
    if (filled > 0f) drawRoundRect(fill, size = Size(filled, size.height), cornerRadius = radius)
  }
}

/** A bar with a segment sliding across it, for work of unknown length. */
@Composable
fun IndeterminateHorizontalProgressBar(modifier: Modifier = Modifier) {
  val track = trackColor()
  val fill = JewelTheme.definition.accent
  val position by
    rememberInfiniteTransition()
      .animateFloat(-0.3f, 1f, infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart))
  Canvas(modifier.defaultMinSize(minWidth = 64.dp, minHeight = 4.dp)) {
    val radius = CornerRadius(size.height / 2)
    drawRoundRect(track, cornerRadius = radius)
    val start = (size.width * position).coerceAtLeast(0f)
    val end = (size.width * (position + 0.3f)).coerceAtMost(size.width)
    if (end > start) drawRoundRect(fill, topLeft = Offset(start, 0f), size = Size(end - start, size.height), cornerRadius = radius)
  }
}

@Composable
private fun trackColor(): Color = if (JewelTheme.isDark) Color(0xFF43454A) else Color(0xFFDFE1E5)
