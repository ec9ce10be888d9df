// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalContentColor

/** The primary button: accent fill, white text; greyed out when disabled. */
@Composable
fun DefaultButton(
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  content: @Composable () -> Unit,
) {
  val colors = JewelTheme.globalColors
  ButtonBox(
    onClick,
    modifier,
    enabled,
    background = if (enabled) JewelTheme.definition.accent else colors.borders.disabled,
    border = if (enabled) JewelTheme.definition.accent else colors.borders.disabled,
    contentColor = if (enabled) Color.White else colors.text.disabled,
    content = content,
  )
}

/** The secondary button: outlined, field background. */
@Composable
fun OutlinedButton(
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  content: @Composable () -> Unit,
) {
  val colors = JewelTheme.globalColors
  ButtonBox(
    onClick,
    modifier,
    enabled,
    background = JewelTheme.definition.fieldBackground,
    border = if (enabled) colors.borders.normal else colors.borders.disabled,
    contentColor = if (enabled) colors.text.normal else colors.text.disabled,
    content = content,
  )
}

@Composable
private fun ButtonBox(
  onClick: () -> Unit,
  modifier: Modifier,
  enabled: Boolean,
  background: Color,
  border: Color,
  contentColor: Color,
  content: @Composable () -> Unit,
) {
  val shape = RoundedCornerShape(4.dp)
  // The background and border here stay the same on hover and press, unlike Jewel's buttons, whose
  // styles give hovered and pressed states colours of their own.
  Box(
    modifier
      .defaultMinSize(minWidth = 72.dp, minHeight = 28.dp)
      .background(background, shape)
      .border(1.dp, border, shape)
      .clickable(enabled = enabled, onClick = onClick)
      .padding(horizontal = 14.dp, vertical = 4.dp),
    contentAlignment = Alignment.Center,
  ) {
    CompositionLocalProvider(LocalContentColor provides contentColor, content = content)
  }
}
