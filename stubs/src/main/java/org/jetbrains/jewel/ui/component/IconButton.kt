// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.theme.JewelTheme

/** The interaction state an [IconButton] hands to its content. */
class IconButtonState(
  val isEnabled: Boolean,
  val isHovered: Boolean,
  val isPressed: Boolean,
)

/**
 * A borderless button around an icon. Idle it is flat; hovered it gets a light background and a
 * border, pressed a darker background and the focus border; disabled its content is faded.
 */
@Composable
fun IconButton(
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  focusable: Boolean = true,
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
  content: @Composable BoxScope.(IconButtonState) -> Unit,
) {
  val hovered by interactionSource.collectIsHoveredAsState()
  val pressed by interactionSource.collectIsPressedAsState()
  val focused by interactionSource.collectIsFocusedAsState()
  // This state holds only enabled, hovered and pressed, unlike Jewel's IconButtonState, which also
  // reports focus.
  val state = IconButtonState(enabled, enabled && hovered, enabled && pressed)
  val colors = JewelTheme.globalColors
  val isDark = JewelTheme.isDark
  val shape = RoundedCornerShape(4.dp)
  // The background and border colours are fixed here, where Jewel reads them from the theme's icon
  // button style.
  val background =
    when {
      state.isPressed -> if (isDark) Color(0x59FFFFFF) else Color(0x40000000)
      state.isHovered -> if (isDark) Color(0x26FFFFFF) else Color(0x1A000000)
      else -> Color.Transparent
    }
  val border =
    when {
      state.isPressed || (focused && enabled) -> colors.borders.focused
      state.isHovered -> colors.borders.normal
      else -> Color.Transparent
    }
  Box(
    modifier
      .defaultMinSize(24.dp, 24.dp)
      .background(background, shape)
      .border(1.dp, border, shape)
      .then(if (enabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier)
      .hoverable(interactionSource, enabled)
      .clickable(interactionSource = interactionSource, indication = null, enabled = enabled, role = Role.Button, onClick = onClick)
      .then(if (focusable) Modifier.focusable(enabled, interactionSource) else Modifier)
      .alpha(if (enabled) 1f else 0.35f),
    contentAlignment = Alignment.Center,
  ) {
    content(state)
  }
}
