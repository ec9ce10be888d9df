// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: a combo box whose popup list
// is filtered by the speed search of the enclosing SpeedSearchArea. Built on Compose's Popup.
package org.jetbrains.jewel.ui.component.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.Outline
import org.jetbrains.jewel.ui.borderColor
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.SpeedSearchScope
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/**
 * Shows `items[selectedIndex]`; clicking (or Down/Enter, or typing) opens a list of [items]. Typing
 * filters the list to the items matching the speed search (its text shows at the area's top end);
 * Up/Down move, Enter or a click picks
 * ([onSelectedItemChange] gets the index in [items]), Escape hides the search, then the list.
 */
@Composable
fun SpeedSearchScope.SpeedSearchableComboBox(
  items: List<String>,
  selectedIndex: Int,
  onSelectedItemChange: (Int) -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  outline: Outline = Outline.None,
  maxPopupHeight: Dp = Dp.Unspecified,
  onExpandedChange: (Boolean) -> Unit = {},
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
  val search = speedSearchState
  var expanded by remember { mutableStateOf(false) }
  var width by remember { mutableStateOf(0) }
  val focused by interactionSource.collectIsFocusedAsState()
  val hovered by interactionSource.collectIsHoveredAsState()
  val colors = JewelTheme.globalColors
  val shape = RoundedCornerShape(4.dp)
  val density = LocalDensity.current

  fun setExpanded(value: Boolean) {
    if (expanded == value) return
    expanded = value
    if (!value) search.hideSearch()
    onExpandedChange(value)
  }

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
        if (!enabled || event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
        when {
          event.key == Key.DirectionDown || event.key == Key.Enter || event.key == Key.Spacebar -> {
            setExpanded(true)
            true
          }
          processKeyEvent(event) -> {
            setExpanded(true)
            true
          }
          else -> false
        }
      }
      .clickable(interactionSource = interactionSource, indication = null, enabled = enabled, role = Role.DropdownList) {
        setExpanded(!expanded)
      },
    contentAlignment = Alignment.CenterStart,
  ) {
    Box(Modifier.padding(start = 8.dp, end = 26.dp)) {
      Text(
        items.getOrNull(selectedIndex) ?: "",
        color = if (enabled) colors.text.normal else colors.text.disabled,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
      )
    }
    Icon(AllIconsKeys.General.ChevronDown, null, Modifier.align(Alignment.CenterEnd).padding(end = 6.dp))
    if (expanded && enabled) {
      val matching = items.indices.filter { search.matches(items[it]) }
      var highlighted by remember { mutableIntStateOf(selectedIndex) }
      if (highlighted !in matching) highlighted = matching.firstOrNull() ?: -1
      val listState = rememberLazyListState()
      LaunchedEffect(highlighted) {
        val row = matching.indexOf(highlighted)
        if (row >= 0) listState.animateScrollToItem(row)
      }
      val focusRequester = remember { FocusRequester() }
      Popup(
        popupPositionProvider = BelowAnchor,
        onDismissRequest = { setExpanded(false) },
        properties = PopupProperties(focusable = true),
        onPreviewKeyEvent = { event ->
          if (event.type != KeyEventType.KeyDown) return@Popup false
          when (event.key) {
            Key.Escape -> {
              if (search.isVisible) search.hideSearch() else setExpanded(false)
              true
            }
            Key.DirectionDown -> {
              matching.getOrNull(matching.indexOf(highlighted) + 1)?.let { highlighted = it }
              true
            }
            Key.DirectionUp -> {
              matching.getOrNull(matching.indexOf(highlighted) - 1)?.let { highlighted = it }
              true
            }
            Key.Enter -> {
              if (highlighted >= 0) onSelectedItemChange(highlighted)
              setExpanded(false)
              true
            }
            else -> processKeyEvent(event)
          }
        },
      ) {
        LaunchedEffect(Unit) { focusRequester.requestFocus() }
        Column(
          Modifier.width(with(density) { width.toDp() }.coerceAtLeast(120.dp))
            .shadow(6.dp, shape)
            .background(JewelTheme.definition.fieldBackground, shape)
            .border(1.dp, colors.borders.normal, shape)
            .focusRequester(focusRequester)
            .focusable()
            .padding(4.dp)
        ) {
          if (matching.isEmpty()) {
            Text("Nothing matches", Modifier.padding(horizontal = 8.dp, vertical = 4.dp), color = colors.text.info)
          }
          LazyColumn(Modifier.heightIn(max = if (maxPopupHeight.isSpecified) maxPopupHeight else 300.dp), state = listState) {
            itemsIndexed(matching) { _, index ->
              val isHighlighted = index == highlighted
              Box(
                Modifier.fillMaxWidth()
                  .background(if (isHighlighted) JewelTheme.definition.accent else Color.Transparent, RoundedCornerShape(3.dp))
                  .clickable {
                    onSelectedItemChange(index)
                    setExpanded(false)
                  }
                  .padding(horizontal = 8.dp, vertical = 3.dp)
              ) {
                CompositionLocalProvider(LocalContentColor provides if (isHighlighted) Color.White else colors.text.normal) {
                  Text(items[index], maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
              }
            }
          }
        }
      }
    }
  }
}

private object BelowAnchor : PopupPositionProvider {
  override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize): IntOffset {
    val below = anchorBounds.bottom + 2
    val y =
      if (below + popupContentSize.height > windowSize.height && anchorBounds.top > popupContentSize.height) anchorBounds.top - popupContentSize.height - 2
      else below
    return IntOffset(anchorBounds.left.coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0)), y)
  }
}
