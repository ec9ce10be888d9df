// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: popup menus and the dropdown,
// built on Compose's Popup.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.Outline
import org.jetbrains.jewel.ui.borderColor
import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/** Collects the items of a menu; the menu shows them in order. */
interface MenuScope {
  /** A clickable item; a [selected] item shows a check mark. Clicking runs [onClick] and closes the menu. */
  fun selectableItem(
    selected: Boolean,
    iconKey: IconKey? = null,
    keybinding: Set<String>? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
  )

  /** An item that cannot be clicked. */
  fun passiveItem(content: @Composable () -> Unit)
}

/** A line between groups of items. */
fun MenuScope.separator() = passiveItem { Divider(org.jetbrains.jewel.ui.Orientation.Horizontal, Modifier.padding(vertical = 4.dp)) }

private sealed class MenuEntry {
  class Selectable(
    val selected: Boolean,
    val iconKey: IconKey?,
    val keybinding: Set<String>?,
    val onClick: () -> Unit,
    val modifier: Modifier,
    val enabled: Boolean,
    val content: @Composable () -> Unit,
  ) : MenuEntry()

  class Passive(val content: @Composable () -> Unit) : MenuEntry()
}

private class MenuEntries : MenuScope {
  val entries = mutableListOf<MenuEntry>()

  override fun selectableItem(
    selected: Boolean,
    iconKey: IconKey?,
    keybinding: Set<String>?,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    content: @Composable () -> Unit,
  ) {
    entries += MenuEntry.Selectable(selected, iconKey, keybinding, onClick, modifier, enabled, content)
  }

  override fun passiveItem(content: @Composable () -> Unit) {
    entries += MenuEntry.Passive(content)
  }
}

/** A menu below its anchor (the composable it is placed in), aligned to the anchor's [horizontalAlignment] edge. */
@Composable
fun PopupMenu(
  onDismissRequest: (InputMode) -> Boolean,
  horizontalAlignment: Alignment.Horizontal,
  modifier: Modifier = Modifier,
  popupProperties: PopupProperties = PopupProperties(focusable = true),
  content: MenuScope.() -> Unit,
) {
  val provider = remember(horizontalAlignment) { BelowAnchorPositionProvider(horizontalAlignment) }
  PopupMenu(onDismissRequest, provider, modifier, popupProperties, content)
}

/**
 * A menu placed by [popupPositionProvider]. [onDismissRequest] is called on a click outside,
 * Escape, or after an item ran; the menu stays up until the caller stops composing it.
 */
@Composable
fun PopupMenu(
  onDismissRequest: (InputMode) -> Boolean,
  popupPositionProvider: PopupPositionProvider,
  modifier: Modifier = Modifier,
  popupProperties: PopupProperties = PopupProperties(focusable = true),
  content: MenuScope.() -> Unit,
) {
  val inputModeManager = LocalInputModeManager.current
  val entries = MenuEntries().apply(content).entries
  val dismiss: () -> Unit = { onDismissRequest(inputModeManager.inputMode) }
  // The only key the popup handles here is Escape; Jewel's menus also move the highlight between
  // items with the arrow keys.
  Popup(
    popupPositionProvider = popupPositionProvider,
    onDismissRequest = { dismiss() },
    properties = popupProperties,
    onPreviewKeyEvent = { event ->
      if (event.key == Key.Escape && event.type == KeyEventType.KeyDown) {
        dismiss()
        true
      } else false
    },
  ) {
    MenuContent(entries, modifier, dismiss)
  }
}

@Composable
private fun MenuContent(entries: List<MenuEntry>, modifier: Modifier, dismiss: () -> Unit) {
  val colors = JewelTheme.globalColors
  val shape = RoundedCornerShape(6.dp)
  val showChecks = entries.any { it is MenuEntry.Selectable && (it.selected || it.iconKey != null) }
  Column(
    modifier
      .width(IntrinsicSize.Max)
      .shadow(6.dp, shape)
      .background(JewelTheme.definition.fieldBackground, shape)
      .border(1.dp, colors.borders.normal, shape)
      .heightIn(max = 480.dp)
      .verticalScroll(rememberScrollState())
      .padding(vertical = 4.dp)
  ) {
    for (entry in entries) {
      when (entry) {
        is MenuEntry.Passive -> Box(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) { entry.content() }
        is MenuEntry.Selectable -> MenuItem(entry, showChecks, dismiss)
      }
    }
  }
}

@Composable
private fun MenuItem(entry: MenuEntry.Selectable, showChecks: Boolean, dismiss: () -> Unit) {
  val colors = JewelTheme.globalColors
  val interactionSource = remember { MutableInteractionSource() }
  val hovered by interactionSource.collectIsHoveredAsState()
  val highlight = entry.enabled && hovered
  Row(
    entry.modifier
      .fillMaxWidth()
      .padding(horizontal = 4.dp)
      .defaultMinSize(minWidth = 120.dp, minHeight = 24.dp)
      .background(if (highlight) JewelTheme.definition.accent else Color.Transparent, RoundedCornerShape(4.dp))
      .hoverable(interactionSource, entry.enabled)
      .clickable(interactionSource = interactionSource, indication = null, enabled = entry.enabled, role = Role.Button) {
        entry.onClick()
        dismiss()
      }
      .padding(horizontal = 8.dp, vertical = 2.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(6.dp),
  ) {
    val contentColor =
      when {
        !entry.enabled -> colors.text.disabled
        highlight -> Color.White
        else -> colors.text.normal
      }
    CompositionLocalProvider(LocalContentColor provides contentColor) {
      if (showChecks) {
        Box(Modifier.width(16.dp), contentAlignment = Alignment.Center) {
          when {
            entry.iconKey != null -> Icon(entry.iconKey, null)
            entry.selected -> Text("\u2713")
          }
        }
      }
      Box(Modifier.weight(1f, fill = false)) { entry.content() }
      entry.keybinding?.let {
        Spacer(Modifier.weight(1f))
        Text(it.joinToString(""), color = if (highlight) Color.White else colors.text.info)
      }
    }
  }
}

/** Below the anchor, aligned to its start, centre or end; above it when there is no room below. */
private class BelowAnchorPositionProvider(private val alignment: Alignment.Horizontal) : PopupPositionProvider {
  override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize): IntOffset {
    val x =
      anchorBounds.left + alignment.align(popupContentSize.width, anchorBounds.width, layoutDirection).let { offset ->
        if (alignment == Alignment.Start) 0 else offset
      }
    val below = anchorBounds.bottom + 2
    val y = if (below + popupContentSize.height > windowSize.height && anchorBounds.top > popupContentSize.height) anchorBounds.top - popupContentSize.height - 2 else below
    return IntOffset(x.coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0)), y)
  }
}

/**
 * A field showing [content] with a chevron; clicking it opens a menu of [menuContent] below it, at
 * least as wide as the field.
 */
@Composable
fun Dropdown(
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  menuModifier: Modifier = Modifier,
  outline: Outline = Outline.None,
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
  menuContent: MenuScope.() -> Unit,
  content: @Composable BoxScope.() -> Unit,
) {
  var expanded by remember { mutableStateOf(false) }
  var width by remember { mutableStateOf(0) }
  val focused by interactionSource.collectIsFocusedAsState()
  val hovered by interactionSource.collectIsHoveredAsState()
  val colors = JewelTheme.globalColors
  val shape = RoundedCornerShape(4.dp)
  val density = LocalDensity.current
  Box(
    modifier
      .defaultMinSize(minWidth = 72.dp, minHeight = 28.dp)
      .onSizeChanged { width = it.width }
      .background(if (enabled) JewelTheme.definition.fieldBackground else colors.panelBackground, shape)
      .border(if (focused || outline != Outline.None) 2.dp else 1.dp, outline.borderColor(focused || (hovered && enabled), enabled), shape)
      .then(if (enabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier)
      .hoverable(interactionSource, enabled)
      .focusable(enabled, interactionSource)
      .onPreviewKeyEvent { event ->
        if (enabled && event.type == KeyEventType.KeyDown && (event.key == Key.DirectionDown || event.key == Key.Enter || event.key == Key.Spacebar)) {
          expanded = true
          true
        } else false
      }
      .clickable(interactionSource = interactionSource, indication = null, enabled = enabled, role = Role.DropdownList) { expanded = !expanded },
    contentAlignment = Alignment.CenterStart,
  ) {
    Box(Modifier.padding(start = 8.dp, end = 26.dp), contentAlignment = Alignment.CenterStart) {
      CompositionLocalProvider(LocalContentColor provides if (enabled) colors.text.normal else colors.text.disabled) {
        content()
      }
    }
    Icon(AllIconsKeys.General.ChevronDown, null, Modifier.align(Alignment.CenterEnd).padding(end = 6.dp))
    if (expanded && enabled) {
      PopupMenu(
        onDismissRequest = {
          expanded = false
          true
        },
        horizontalAlignment = Alignment.Start,
        modifier = menuModifier.widthIn(min = with(density) { width.toDp() }),
        content = menuContent,
      )
    }
  }
}
