// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: a strip of tabs, built on
// Compose foundation. The strip only shows the tabs; the caller switches the content on onClick.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.component.styling.TabStyle

/** The state a tab's content is drawn with. */
class TabState(
  val isSelected: Boolean,
  val isEnabled: Boolean = true,
  val isHovered: Boolean = false,
  val isPressed: Boolean = false,
) {
  val isActive: Boolean
    get() = isEnabled

  override fun equals(other: Any?) =
    other is TabState && other.isSelected == isSelected && other.isEnabled == isEnabled && other.isHovered == isHovered && other.isPressed == isPressed

  override fun hashCode() = listOf(isSelected, isEnabled, isHovered, isPressed).hashCode()

  override fun toString() = "TabState(selected=$isSelected, enabled=$isEnabled, hovered=$isHovered, pressed=$isPressed)"
}

/** The scope of a tab's content. */
interface TabContentScope {
  /** Fades the content of a tab that is neither selected nor hovered. */
  fun Modifier.tabContentAlpha(state: TabState): Modifier = alpha(if (state.isSelected || state.isHovered) 1f else 0.85f)
}

private object DefaultTabContentScope : TabContentScope

/** One tab of a [TabStrip]. */
sealed class TabData {
  abstract val selected: Boolean
  abstract val content: @Composable TabContentScope.(tabState: TabState) -> Unit
  abstract val closable: Boolean
  abstract val interactionSource: MutableInteractionSource?
  abstract val onClose: () -> Unit
  abstract val onClick: () -> Unit

  class Default(
    override val selected: Boolean,
    override val content: @Composable TabContentScope.(tabState: TabState) -> Unit,
    override val closable: Boolean = true,
    override val interactionSource: MutableInteractionSource? = null,
    override val onClose: () -> Unit = {},
    override val onClick: () -> Unit = {},
  ) : TabData()

  class Editor(
    override val selected: Boolean,
    override val content: @Composable TabContentScope.(tabState: TabState) -> Unit,
    override val closable: Boolean = true,
    override val interactionSource: MutableInteractionSource? = null,
    override val onClose: () -> Unit = {},
    override val onClick: () -> Unit = {},
  ) : TabData()
}

/**
 * The tabs in a row (scrolling sideways when they do not fit). The selected tab is underlined in
 * the accent colour; a hovered one gets a background. A closable tab shows × to close it.
 */
@Composable
fun TabStrip(tabs: List<TabData>, style: TabStyle, modifier: Modifier = Modifier, enabled: Boolean = true) {
  val lineColor = JewelTheme.globalColors.borders.normal
  Box(
    modifier
      .fillMaxWidth()
      .drawBehind { drawRect(lineColor, Offset(0f, size.height - 1.dp.toPx()), Size(size.width, 1.dp.toPx())) }
  ) {
    Row(Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
      for (tab in tabs) Tab(tab, style, enabled)
    }
  }
}

@Composable
private fun Tab(tab: TabData, style: TabStyle, enabled: Boolean) {
  val interactionSource = tab.interactionSource ?: remember { MutableInteractionSource() }
  val hovered by interactionSource.collectIsHoveredAsState()
  val pressed by interactionSource.collectIsPressedAsState()
  val state = TabState(tab.selected, enabled, enabled && hovered, enabled && pressed)
  val colors = style.colors
  val metrics = style.metrics
  val background =
    when {
      state.isPressed -> colors.backgroundPressed
      state.isHovered -> colors.backgroundHovered
      state.isSelected -> colors.backgroundSelected
      else -> colors.background
    }
  val underline =
    when {
      state.isSelected -> colors.underlineSelected
      state.isHovered -> colors.underlineHovered
      else -> Color.Transparent
    }
  Row(
    Modifier.height(metrics.tabHeight)
      .background(background)
      .drawBehind {
        val thickness = metrics.underlineThickness.toPx()
        drawRect(underline, Offset(0f, size.height - thickness), Size(size.width, thickness))
      }
      .then(if (enabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier)
      .hoverable(interactionSource, enabled)
      .clickable(interactionSource = interactionSource, indication = null, enabled = enabled, role = Role.Tab, onClick = tab.onClick)
      .padding(metrics.tabPadding)
      .alpha(if (enabled) style.contentAlpha.contentNormal else style.contentAlpha.contentDisabled),
    horizontalArrangement = Arrangement.spacedBy(metrics.closeContentGap),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    CompositionLocalProvider(LocalContentColor provides if (enabled) colors.content else colors.contentDisabled) {
      DefaultTabContentScope.(tab.content)(state)
      if (tab.closable) {
        // The close control here is a plain × character in text, while Jewel's tab shows a close
        // icon.
        Text(
          "\u00D7",
          Modifier.clickable(enabled = enabled, role = Role.Button, onClick = tab.onClose)
            .alpha(if (state.isHovered || state.isSelected) 1f else 0.4f),
        )
      }
    }
  }
}

/** A tab label with an optional icon before it. */
@Composable
fun TabContentScope.SimpleTabContent(
  state: TabState,
  modifier: Modifier = Modifier,
  icon: @Composable (() -> Unit)? = null,
  label: @Composable () -> Unit,
) {
  Row(
    modifier.tabContentAlpha(state),
    horizontalArrangement = Arrangement.spacedBy(JewelTheme.defaultTabStyleContentSpacing),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    icon?.invoke()
    label()
  }
}

@Composable
fun TabContentScope.SimpleTabContent(label: String, state: TabState, modifier: Modifier = Modifier, icon: Painter? = null) {
  SimpleTabContent(state, modifier, icon?.let { { Icon(it, null) } }) { Text(label) }
}

private val JewelTheme.defaultTabStyleContentSpacing
  get() = 4.dp
