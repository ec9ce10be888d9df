// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation.
package org.jetbrains.jewel.intui.standalone.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.foundation.theme.LocalThemeDefinition
import org.jetbrains.jewel.foundation.theme.ThemeDefinition

/** Provides the light or dark theme to [content]. */
@Composable
fun IntUiTheme(isDark: Boolean = false, content: @Composable () -> Unit) {
  val theme = if (isDark) ThemeDefinition.dark() else ThemeDefinition.light()
  CompositionLocalProvider(
    LocalThemeDefinition provides theme,
    LocalContentColor provides theme.globalColors.text.normal,
    content = content,
  )
}
