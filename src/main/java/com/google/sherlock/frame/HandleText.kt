/*
 * Shows a Vulkan handle's text as one ellipsized line in the editor font, with the full text in a
 * tooltip only when it overflows. The text layout callback writes the overflow flag and the
 * tooltip reads it, so the tooltip turns on only after a layout that overflows.
 */
package com.google.sherlock.frame

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.Tooltip

/**
 * A Composable Text that displays a [HandleFormatter.Handle].
 *
 * If the full text overflows its container, it will be truncated and a tooltip will be shown on
 * hover.
 */
@Composable
fun HandleText(
  handle: HandleFormatter.Handle,
  modifier: Modifier = Modifier,
  color: Color = Color.Unspecified,
  fontWeight: FontWeight? = null,
) {
  val text = handle.toString()

  // Keyed on the text, so a new handle resets the flag to false until its own layout is measured.
  val isTruncated = remember(text) { mutableStateOf(false) }

  Tooltip(
    tooltip = { Text(text) },
    enabled = isTruncated.value,
  ) {
    // The layout callback is remembered per state holder, so recompositions reuse the same lambda.
    Text(
      text = text,
      modifier = modifier,
      color = color,
      fontWeight = fontWeight,
      fontFamily = JewelTheme.editorTextStyle.fontFamily,
      overflow = TextOverflow.Ellipsis,
      softWrap = false,
      maxLines = 1,
      onTextLayout =
        remember(isTruncated) {
          { layoutResult: TextLayoutResult -> isTruncated.value = layoutResult.hasVisualOverflow }
        },
    )
  }
}
