// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import org.jetbrains.jewel.foundation.theme.JewelTheme

/** Accent-coloured text that runs [onClick]; underlined while hovered, grey when disabled. */
@Composable
fun Link(
  text: String,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  textStyle: TextStyle = JewelTheme.defaultTextStyle,
  overflow: TextOverflow = TextOverflow.Clip,
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
  val hovered by interactionSource.collectIsHoveredAsState()
  Text(
    text = text,
    modifier =
      modifier
        .then(if (enabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier)
        .hoverable(interactionSource, enabled)
        .clickable(interactionSource = interactionSource, indication = null, enabled = enabled, role = Role.Button, onClick = onClick),
    color = if (enabled) JewelTheme.definition.accent else JewelTheme.globalColors.text.disabled,
    textDecoration = if (enabled && hovered) TextDecoration.Underline else null,
    overflow = overflow,
    maxLines = if (overflow == TextOverflow.Clip) Int.MAX_VALUE else 1,
    style = textStyle,
  )
}
