// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: styles derived from the theme.
package org.jetbrains.jewel.ui.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.styling.ButtonColors
import org.jetbrains.jewel.ui.component.styling.ButtonMetrics
import org.jetbrains.jewel.ui.component.styling.ButtonStyle
import org.jetbrains.jewel.ui.component.styling.CheckboxColors
import org.jetbrains.jewel.ui.component.styling.CheckboxMetrics
import org.jetbrains.jewel.ui.component.styling.CheckboxStyle
import org.jetbrains.jewel.ui.component.styling.LazyTreeIcons
import org.jetbrains.jewel.ui.component.styling.LazyTreeMetrics
import org.jetbrains.jewel.ui.component.styling.LazyTreeStyle
import org.jetbrains.jewel.ui.component.styling.SimpleListItemColors
import org.jetbrains.jewel.ui.component.styling.SimpleListItemMetrics
import org.jetbrains.jewel.ui.component.styling.TabColors
import org.jetbrains.jewel.ui.component.styling.TabContentAlpha
import org.jetbrains.jewel.ui.component.styling.TabMetrics
import org.jetbrains.jewel.ui.component.styling.TabStyle
import org.jetbrains.jewel.ui.component.styling.TooltipColors
import org.jetbrains.jewel.ui.component.styling.TooltipMetrics
import org.jetbrains.jewel.ui.component.styling.TooltipStyle
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/**
 * Like the other styles in this file, this builds a new style from the global colours and fixed
 * metrics on every read, whereas Jewel reads the style its theme provides through a composition
 * local, so styles given to the theme do not reach these getters.
 */
val JewelTheme.tooltipStyle: TooltipStyle
  @Composable
  get() {
    val colors = globalColors
    return TooltipStyle(
      TooltipColors(colors.panelBackground, colors.text.normal, colors.borders.normal, Color(0x33000000)),
      TooltipMetrics(PaddingValues(8.dp, 6.dp), 800, 4.dp, 1.dp, 4.dp),
    )
  }

val JewelTheme.treeStyle: LazyTreeStyle
  @Composable
  get() {
    val colors = globalColors
    val selected = if (isDark) Color(0xFF43454A) else Color(0xFFDFE1E5)
    val selectedActive = if (isDark) Color(0xFF2E436E) else Color(0xFFD5E1FF)
    return LazyTreeStyle(
      SimpleListItemColors(
        background = Color.Unspecified,
        backgroundActive = Color.Unspecified,
        backgroundSelected = selected,
        backgroundSelectedActive = selectedActive,
        content = colors.text.normal,
        contentActive = colors.text.normal,
        contentSelected = colors.text.normal,
        contentSelectedActive = colors.text.normal,
      ),
      LazyTreeMetrics(
        indentSize = 7.dp,
        elementMinHeight = 24.dp,
        chevronContentGap = 2.dp,
        simpleListItemMetrics =
          SimpleListItemMetrics(PaddingValues(horizontal = 4.dp, vertical = 2.dp), PaddingValues(horizontal = 6.dp), CornerSize(4.dp)),
      ),
      LazyTreeIcons(
        AllIconsKeys.General.ChevronRight,
        AllIconsKeys.General.ChevronDown,
        AllIconsKeys.General.ChevronRight,
        AllIconsKeys.General.ChevronDown,
      ),
    )
  }

val JewelTheme.checkboxStyle: CheckboxStyle
  @Composable
  get() {
    val colors = globalColors
    return CheckboxStyle(
      CheckboxColors(
        checkmark = Color.White,
        checkmarkDisabled = colors.text.disabled,
        box = definition.fieldBackground,
        boxSelected = definition.accent,
        boxDisabled = if (isDark) Color(0xFF393B40) else Color(0xFFF2F3F5),
        border = colors.borders.normal,
        borderFocused = colors.borders.focused,
        borderDisabled = colors.borders.disabled,
        content = colors.text.normal,
        contentDisabled = colors.text.disabled,
      ),
      CheckboxMetrics(DpSize(16.dp, 16.dp), 3.dp, 6.dp),
    )
  }

val JewelTheme.defaultButtonStyle: ButtonStyle
  @Composable
  get() {
    val colors = globalColors
    return ButtonStyle(
      ButtonColors(definition.accent, colors.borders.disabled, Color.White, colors.text.disabled, definition.accent),
      ButtonMetrics(4.dp, PaddingValues(horizontal = 14.dp, vertical = 4.dp), DpSize(72.dp, 28.dp), 1.dp),
    )
  }

val JewelTheme.defaultTabStyle: TabStyle
  @Composable
  get() {
    val colors = globalColors
    return TabStyle(
      TabColors(
        background = Color.Transparent,
        backgroundHovered = if (isDark) Color(0x1FFFFFFF) else Color(0x14000000),
        backgroundPressed = if (isDark) Color(0x33FFFFFF) else Color(0x26000000),
        backgroundSelected = Color.Transparent,
        content = colors.text.normal,
        contentDisabled = colors.text.disabled,
        underlineSelected = definition.accent,
        underlineHovered = colors.borders.normal,
      ),
      TabMetrics(3.dp, PaddingValues(horizontal = 12.dp), 40.dp, 4.dp, 6.dp),
      TabContentAlpha(1f, 0.5f),
    )
  }
