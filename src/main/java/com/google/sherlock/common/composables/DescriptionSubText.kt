/*
 * Form helpers that put a small caption under a control: DescriptionSubText draws the caption, and
 * ComponentWithDescriptionSubText stacks it below any content with a 2dp gap.
 */
package com.google.sherlock.common.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Text

/** A short description under a form entry: smaller text in the info color, or [color]. */
@Composable
fun DescriptionSubText(text: String, modifier: Modifier = Modifier, color: Color? = null) {
  // The fixed 12sp size is smaller than body text; without a color, the theme's info color is
  // used.
  Text(
    text = text,
    modifier = modifier,
    color = color ?: JewelTheme.globalColors.text.info,
    fontSize = 12.sp,
  )
}

/**
 * [content] with [infoText] under it as a [DescriptionSubText]; [modifier] places the description,
 * e.g. to indent it under a checkbox label. A null [textColor] keeps the description's own color.
 */
@Composable
fun ComponentWithDescriptionSubText(
  infoText: String,
  modifier: Modifier = Modifier,
  textColor: Color? = null,
  content: @Composable () -> Unit,
) {
  Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
    content()
    // modifier applies only to the description, not to the content or the column.
    DescriptionSubText(infoText, modifier, textColor)
  }
}
