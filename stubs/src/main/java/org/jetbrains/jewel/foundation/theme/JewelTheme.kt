// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation.
// One light and one dark palette; styles are plain value holders read through JewelTheme.
package org.jetbrains.jewel.foundation.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

class BorderColors(val normal: Color, val focused: Color, val disabled: Color)

class OutlineColors(val focused: Color, val focusedError: Color, val error: Color, val warning: Color)

class TextColors(val normal: Color, val selected: Color, val disabled: Color, val info: Color, val error: Color)

class GlobalColors(
  val borders: BorderColors,
  val outlines: OutlineColors,
  val text: TextColors,
  val panelBackground: Color,
)

/** Everything a theme holds; the UI stand-ins read their colours from it. */
class ThemeDefinition(val isDark: Boolean, val globalColors: GlobalColors, val accent: Color, val fieldBackground: Color) {
  companion object {
    fun light() =
      ThemeDefinition(
        isDark = false,
        globalColors =
          GlobalColors(
            BorderColors(Color(0xFFC9CCD6), Color(0xFF3574F0), Color(0xFFDFE1E5)),
            OutlineColors(Color(0xFF3574F0), Color(0xFFDB3B4B), Color(0xFFE55765), Color(0xFFE6A23C)),
            TextColors(Color(0xFF000000), Color(0xFFFFFFFF), Color(0xFF8C8C8C), Color(0xFF6C707E), Color(0xFFDB3B4B)),
            panelBackground = Color(0xFFF7F8FA),
          ),
        accent = Color(0xFF3574F0),
        fieldBackground = Color(0xFFFFFFFF),
      )

    fun dark() =
      ThemeDefinition(
        isDark = true,
        globalColors =
          GlobalColors(
            BorderColors(Color(0xFF4E5157), Color(0xFF3574F0), Color(0xFF393B40)),
            OutlineColors(Color(0xFF3574F0), Color(0xFFE55765), Color(0xFF7A3A40), Color(0xFF9E7A3A)),
            TextColors(Color(0xFFDFE1E5), Color(0xFFFFFFFF), Color(0xFF6F737A), Color(0xFF8C8F94), Color(0xFFE55765)),
            panelBackground = Color(0xFF2B2D30),
          ),
        accent = Color(0xFF3574F0),
        fieldBackground = Color(0xFF1E1F22),
      )
  }
}

/**
 * With no theme provided, this stub falls back to the light theme, unlike Jewel, which throws when
 * no theme definition is provided.
 */
val LocalThemeDefinition = staticCompositionLocalOf { ThemeDefinition.light() }

val LocalContentColor = compositionLocalOf { Color.Unspecified }

object JewelTheme {
  val globalColors: GlobalColors
    @Composable get() = LocalThemeDefinition.current.globalColors

  val isDark: Boolean
    @Composable get() = LocalThemeDefinition.current.isDark

  val definition: ThemeDefinition
    @Composable get() = LocalThemeDefinition.current

  /** The editor's monospaced text. */
  val editorTextStyle: TextStyle
    @Composable get() = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp, color = globalColors.text.normal)

  /** The UI's default text: 13 sp in the theme's text colour. */
  val defaultTextStyle: TextStyle
    @Composable get() = TextStyle(fontSize = 13.sp, color = globalColors.text.normal)
}
