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
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalContentColor

@Composable
fun Text(
  text: String,
  modifier: Modifier = Modifier,
  color: Color = Color.Unspecified,
  fontSize: TextUnit = TextUnit.Unspecified,
  fontStyle: FontStyle? = null,
  fontWeight: FontWeight? = null,
  fontFamily: FontFamily? = null,
  letterSpacing: TextUnit = TextUnit.Unspecified,
  textDecoration: TextDecoration? = null,
  textAlign: TextAlign = TextAlign.Unspecified,
  lineHeight: TextUnit = TextUnit.Unspecified,
  overflow: TextOverflow = TextOverflow.Clip,
  softWrap: Boolean = true,
  maxLines: Int = Int.MAX_VALUE,
  minLines: Int = 1,
  onTextLayout: (TextLayoutResult) -> Unit = {},
  style: TextStyle = TextStyle.Default,
) {
  // The fallbacks are fixed in this stub: with no colour from the argument, the style or the
  // content colour the text is black, and with no size from the argument or the style it is 13 sp,
  // while Jewel's Text defaults its style to the theme's default text style.
  val textColor = color.takeOrElse { style.color }.takeOrElse { LocalContentColor.current }.takeOrElse { Color.Black }
  BasicText(
    text = text,
    modifier = modifier,
    style =
      style.merge(
        TextStyle(
          color = textColor,
          fontSize = if (fontSize != TextUnit.Unspecified) fontSize else style.fontSize.takeOrElse { 13.sp },
          fontStyle = fontStyle,
          fontWeight = fontWeight,
          fontFamily = fontFamily,
          letterSpacing = letterSpacing,
          textDecoration = textDecoration,
          textAlign = textAlign,
          lineHeight = lineHeight,
        )
      ),
    onTextLayout = onTextLayout,
    overflow = overflow,
    softWrap = softWrap,
    maxLines = maxLines,
    minLines = minLines,
  )
}

/** Secondary text: the theme's info colour. */
@Composable
fun InfoText(
  text: String,
  modifier: Modifier = Modifier,
  color: Color = JewelTheme.globalColors.text.info,
  fontSize: TextUnit = TextUnit.Unspecified,
  fontWeight: FontWeight? = null,
  textAlign: TextAlign = TextAlign.Unspecified,
  overflow: TextOverflow = TextOverflow.Clip,
  softWrap: Boolean = true,
  maxLines: Int = Int.MAX_VALUE,
) {
  Text(
    text = text,
    modifier = modifier,
    color = color,
    fontSize = fontSize,
    fontWeight = fontWeight,
    textAlign = textAlign,
    overflow = overflow,
    softWrap = softWrap,
    maxLines = maxLines,
  )
}

private inline fun TextUnit.takeOrElse(block: () -> TextUnit): TextUnit = if (this != TextUnit.Unspecified) this else block()
