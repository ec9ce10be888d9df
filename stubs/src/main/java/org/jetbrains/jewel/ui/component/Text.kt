// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import org.jetbrains.jewel.foundation.theme.LocalContentColor

@Composable
fun Text(
  text: String,
  modifier: Modifier = Modifier,
  color: Color = Color.Unspecified,
  fontSize: TextUnit = TextUnit.Unspecified,
  fontWeight: FontWeight? = null,
  fontFamily: FontFamily? = null,
  overflow: TextOverflow = TextOverflow.Clip,
  softWrap: Boolean = true,
  maxLines: Int = Int.MAX_VALUE,
  onTextLayout: (TextLayoutResult) -> Unit = {},
  style: TextStyle = TextStyle.Default,
) {
  val textColor = color.takeOrElse { style.color }.takeOrElse { LocalContentColor.current }.takeOrElse { Color.Black }
  BasicText(
    text = text,
    modifier = modifier,
    style =
      style.merge(
        TextStyle(
          color = textColor,
          fontSize = if (fontSize != TextUnit.Unspecified) fontSize else style.fontSize.takeOrElse { 13.sp },
          fontWeight = fontWeight,
          fontFamily = fontFamily,
        )
      ),
    onTextLayout = onTextLayout,
    overflow = overflow,
    softWrap = softWrap,
    maxLines = maxLines,
  )
}

private inline fun TextUnit.takeOrElse(block: () -> TextUnit): TextUnit = if (this != TextUnit.Unspecified) this else block()
