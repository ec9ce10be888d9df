// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.Outline
import org.jetbrains.jewel.ui.borderColor
import org.jetbrains.jewel.ui.theme.checkboxStyle

@Composable
fun RadioButton(
  selected: Boolean,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  outline: Outline = Outline.None,
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
  RadioCircle(
    selected,
    modifier.selectable(selected, interactionSource, null, enabled, Role.RadioButton, onClick),
    enabled,
    outline,
    interactionSource,
  )
}

@Composable
private fun RadioCircle(
  selected: Boolean,
  modifier: Modifier,
  enabled: Boolean,
  outline: Outline,
  interactionSource: MutableInteractionSource,
) {
  // Colours and size come from the checkbox style in this stub, while Jewel gives radio buttons a
  // style of their own.
  val colors = JewelTheme.checkboxStyle.colors
  val focused by interactionSource.collectIsFocusedAsState()
  val fill = if (!enabled) colors.boxDisabled else if (selected) colors.boxSelected else colors.box
  val border = if (selected && enabled && outline == Outline.None && !focused) colors.boxSelected else outline.borderColor(focused, enabled)
  val dot = if (enabled) colors.checkmark else colors.checkmarkDisabled
  Canvas(modifier.size(JewelTheme.checkboxStyle.metrics.checkboxSize)) {
    val radius = size.minDimension / 2 - 1.dp.toPx()
    drawCircle(fill, radius)
    drawCircle(border, radius, style = Stroke(if (focused) 2.dp.toPx() else 1.dp.toPx()))
    if (selected) drawCircle(dot, radius * 0.4f)
  }
}
