// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.triStateToggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.Outline
import org.jetbrains.jewel.ui.borderColor
import org.jetbrains.jewel.ui.theme.checkboxStyle

@Composable
fun Checkbox(
  checked: Boolean,
  onCheckedChange: ((Boolean) -> Unit)?,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  outline: Outline = Outline.None,
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
  CheckboxBox(ToggleableState(checked), onCheckedChange?.let { { it(!checked) } }, modifier, enabled, outline, interactionSource)
}

@Composable
fun TriStateCheckbox(
  state: ToggleableState,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  outline: Outline = Outline.None,
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
  CheckboxBox(state, onClick, modifier, enabled, outline, interactionSource)
}

/** A checkbox with a text label; clicking the label toggles too. */
@Composable
fun CheckboxRow(
  text: String,
  checked: Boolean,
  onCheckedChange: ((Boolean) -> Unit)?,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  outline: Outline = Outline.None,
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
  textStyle: TextStyle = JewelTheme.defaultTextStyle,
) {
  CheckboxRow(checked, onCheckedChange, modifier, enabled, outline, interactionSource) { RowLabel(text, enabled, textStyle) }
}

/** A checkbox followed by [content]; clicking anywhere on the row toggles. */
@Composable
fun CheckboxRow(
  checked: Boolean,
  onCheckedChange: ((Boolean) -> Unit)?,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  outline: Outline = Outline.None,
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
  verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
  content: @Composable RowScope.() -> Unit,
) {
  ToggleRow(ToggleableState(checked), onCheckedChange?.let { { it(!checked) } }, modifier, enabled, outline, interactionSource, verticalAlignment, content)
}

@Composable
fun TriStateCheckboxRow(
  text: String,
  state: ToggleableState,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  outline: Outline = Outline.None,
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
  textStyle: TextStyle = JewelTheme.defaultTextStyle,
) {
  TriStateCheckboxRow(state, onClick, modifier, enabled, outline, interactionSource) { RowLabel(text, enabled, textStyle) }
}

@Composable
fun TriStateCheckboxRow(
  state: ToggleableState,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  outline: Outline = Outline.None,
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
  verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
  content: @Composable RowScope.() -> Unit,
) {
  ToggleRow(state, onClick, modifier, enabled, outline, interactionSource, verticalAlignment, content)
}

@Composable
internal fun RowLabel(text: String, enabled: Boolean, textStyle: TextStyle) {
  Text(text, color = if (enabled) textStyle.color else JewelTheme.globalColors.text.disabled, style = textStyle)
}

@Composable
private fun ToggleRow(
  state: ToggleableState,
  onClick: (() -> Unit)?,
  modifier: Modifier,
  enabled: Boolean,
  outline: Outline,
  interactionSource: MutableInteractionSource,
  verticalAlignment: Alignment.Vertical,
  content: @Composable RowScope.() -> Unit,
) {
  val metrics = JewelTheme.checkboxStyle.metrics
  Row(
    modifier.triStateToggleable(
      state = state,
      interactionSource = interactionSource,
      indication = null,
      enabled = enabled && onClick != null,
      role = Role.Checkbox,
      onClick = { onClick?.invoke() },
    ),
    horizontalArrangement = Arrangement.spacedBy(metrics.iconContentGap),
    verticalAlignment = verticalAlignment,
  ) {
    CheckboxBox(state, null, Modifier, enabled, outline, interactionSource)
    val contentColor = if (enabled) LocalContentColor.current else JewelTheme.globalColors.text.disabled
    CompositionLocalProvider(LocalContentColor provides contentColor) { content() }
  }
}

/** The box itself; it is clickable only when [onClick] is given (a row handles clicks for it). */
@Composable
private fun CheckboxBox(
  state: ToggleableState,
  onClick: (() -> Unit)?,
  modifier: Modifier,
  enabled: Boolean,
  outline: Outline,
  interactionSource: MutableInteractionSource,
) {
  val style = JewelTheme.checkboxStyle
  val colors = style.colors
  val focused by interactionSource.collectIsFocusedAsState()
  val on = state != ToggleableState.Off
  val fill = if (!enabled) colors.boxDisabled else if (on) colors.boxSelected else colors.box
  val border = if (on && enabled && outline == Outline.None && !focused) colors.boxSelected else outline.borderColor(focused, enabled)
  val mark = if (enabled) colors.checkmark else colors.checkmarkDisabled
  val clickModifier =
    if (onClick == null) Modifier
    else
      Modifier.triStateToggleable(
        state = state,
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        role = Role.Checkbox,
        onClick = onClick,
      )
  // The box and its mark are drawn here as plain shapes on a canvas, whereas Jewel paints its
  // checkboxes from its own icon images.
  Canvas(modifier.then(clickModifier).size(style.metrics.checkboxSize)) {
    val corner = CornerRadius(style.metrics.checkboxCornerSize.toPx())
    val inset = 1.dp.toPx()
    drawRoundRect(fill, topLeft = Offset(inset, inset), size = Size(size.width - 2 * inset, size.height - 2 * inset), cornerRadius = corner)
    drawRoundRect(
      border,
      topLeft = Offset(inset / 2, inset / 2),
      size = Size(size.width - inset, size.height - inset),
      cornerRadius = corner,
      style = Stroke(if (focused || outline != Outline.None) 2.dp.toPx() else 1.dp.toPx()),
    )
    val w = size.width
    val h = size.height
    when (state) {
      ToggleableState.On -> {
        val path =
          Path().apply {
            moveTo(w * 0.25f, h * 0.52f)
            lineTo(w * 0.43f, h * 0.70f)
            lineTo(w * 0.76f, h * 0.32f)
          }
        drawPath(path, mark, style = Stroke(1.8.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
      }
      ToggleableState.Indeterminate ->
        drawLine(mark, Offset(w * 0.28f, h / 2), Offset(w * 0.72f, h / 2), strokeWidth = 1.8.dp.toPx(), cap = StrokeCap.Round)
      ToggleableState.Off -> {}
    }
  }
}
