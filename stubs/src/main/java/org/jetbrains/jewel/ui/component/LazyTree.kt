// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: a tree shown in a LazyColumn,
// built on Compose foundation. Open nodes and the selection live in the TreeState.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.jetbrains.jewel.foundation.lazy.SelectableLazyItemScope
import org.jetbrains.jewel.foundation.lazy.tree.Tree
import org.jetbrains.jewel.foundation.lazy.tree.TreeState
import org.jetbrains.jewel.foundation.lazy.tree.rememberTreeState
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.component.styling.LazyTreeStyle
import org.jetbrains.jewel.ui.theme.treeStyle

private class ItemScope(override val isSelected: Boolean, override val isActive: Boolean) : SelectableLazyItemScope

/**
 * Shows [tree]: the roots, and the children of each node open in [treeState]. A click selects an
 * element and calls [onElementClick]; a double click (or Enter) opens or closes a node and calls
 * [onElementDoubleClick]; the chevron opens or closes. Keys: Up/Down move the selection, Right opens
 * (or goes to the first child), Left closes (or goes to the parent).
 */
@Composable
fun <T> LazyTree(
  tree: Tree<T>,
  modifier: Modifier = Modifier,
  onElementClick: (Tree.Element<T>) -> Unit = {},
  treeState: TreeState = rememberTreeState(),
  onElementDoubleClick: (Tree.Element<T>) -> Unit = {},
  onSelectionChange: (List<Tree.Element<T>>) -> Unit = {},
  style: LazyTreeStyle = JewelTheme.treeStyle,
  nodeContent: @Composable SelectableLazyItemScope.(Tree.Element<T>) -> Unit,
) {
  val openNodes = treeState.openNodes
  val visible =
    remember(tree, openNodes) {
      buildList {
        fun addVisible(element: Tree.Element<T>) {
          add(element)
          if (element is Tree.Element.Node && element.id in openNodes) element.children.forEach { addVisible(it) }
        }
        tree.roots.forEach { addVisible(it) }
      }
    }
  val listState = treeState.lazyListState
  // Read by the click and key handlers, which outlive a composition.
  val visibleNow by rememberUpdatedState(visible)
  val scope = rememberCoroutineScope()
  val focusRequester = remember { FocusRequester() }
  var focused by remember { mutableStateOf(false) }
  val currentOnClick by rememberUpdatedState(onElementClick)
  val currentOnDoubleClick by rememberUpdatedState(onElementDoubleClick)
  val currentOnSelectionChange by rememberUpdatedState(onSelectionChange)
  // Time and element of the last click, to tell double clicks.
  val lastClick = remember { arrayOf<Any?>(0L, null) }

  fun select(index: Int) {
    val element = visibleNow.getOrNull(index) ?: return
    // The selection is always one element in this stub, so onSelectionChange always gets a
    // one-element list; Jewel's tree can also hold a multiple selection, extended with Shift and
    // Ctrl or Cmd clicks and keys.
    listState.selectedKeys = setOf(element.id)
    listState.lastActiveItemIndex = index
    currentOnSelectionChange(listOf(element))
    scope.launch {
      val info = listState.lazyListState.layoutInfo
      val shown = info.visibleItemsInfo.any { it.index == index && it.offset >= 0 && it.offset + it.size <= info.viewportEndOffset }
      if (!shown) listState.lazyListState.scrollToItem(index)
    }
  }

  fun toggle(element: Tree.Element<T>) {
    if (element is Tree.Element.Node) treeState.toggleNode(element.id)
  }

  val current = visible.indexOfFirst { it.id in listState.selectedKeys }
  LazyColumn(
    modifier
      .focusRequester(focusRequester)
      .onFocusChanged { focused = it.hasFocus }
      .focusable()
      .onKeyEvent { event ->
        if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
        val element = visible.getOrNull(current)
        when (event.key) {
          Key.DirectionDown -> select(if (current < 0) 0 else (current + 1).coerceAtMost(visible.lastIndex))
          Key.DirectionUp -> select(if (current < 0) 0 else (current - 1).coerceAtLeast(0))
          Key.Home -> select(0)
          Key.MoveEnd -> select(visible.lastIndex)
          Key.DirectionRight ->
            when {
              element !is Tree.Element.Node -> return@onKeyEvent false
              element.id !in openNodes -> treeState.toggleNode(element.id)
              element.children.isNotEmpty() -> select(current + 1)
            }
          Key.DirectionLeft ->
            when {
              element is Tree.Element.Node && element.id in openNodes -> treeState.toggleNode(element.id)
              element?.parent != null -> select(visible.indexOfFirst { it.id == element.parent?.id })
              else -> return@onKeyEvent false
            }
          Key.Enter, Key.NumPadEnter -> {
            element ?: return@onKeyEvent false
            toggle(element)
            currentOnDoubleClick(element)
          }
          else -> return@onKeyEvent false
        }
        true
      },
    state = listState.lazyListState,
  ) {
    itemsIndexed(visible, key = { _, element -> element.id }) { index, element ->
      val selected = element.id in listState.selectedKeys
      val colors = style.colors
      val metrics = style.metrics
      val itemMetrics = metrics.simpleListItemMetrics
      val background =
        when {
          selected && focused -> colors.backgroundSelectedActive
          selected -> colors.backgroundSelected
          focused -> colors.backgroundActive
          else -> colors.background
        }
      val contentColor =
        when {
          selected && focused -> colors.contentSelectedActive
          selected -> colors.contentSelected
          else -> colors.content
        }
      Row(
        Modifier.fillMaxWidth()
          .defaultMinSize(minHeight = metrics.elementMinHeight)
          .padding(itemMetrics.outerPadding)
          .background(if (background == Color.Unspecified) Color.Transparent else background, RoundedCornerShape(itemMetrics.selectionBackgroundCornerSize))
          .pointerInput(element) {
            awaitEachGesture {
              awaitFirstDown()
              val up = waitForUpOrCancellation() ?: return@awaitEachGesture
              focusRequester.requestFocus()
              val clickedIndex = visibleNow.indexOfFirst { it.id == element.id }
              select(clickedIndex)
              currentOnClick(element)
              val double = lastClick[1] == element.id && up.uptimeMillis - (lastClick[0] as Long) < viewConfiguration.doubleTapTimeoutMillis
              lastClick[0] = if (double) 0L else up.uptimeMillis
              lastClick[1] = element.id
              if (double) {
                toggle(element)
                currentOnDoubleClick(element)
              }
            }
          }
          .padding(itemMetrics.innerPadding),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        if (element.depth > 0) Spacer(Modifier.width(metrics.indentSize * element.depth))
        if (element is Tree.Element.Node) {
          Box(Modifier.size(16.dp).clickable(indication = null, interactionSource = null) { toggle(element) }, contentAlignment = Alignment.Center) {
            Icon(style.icons.chevron(element.id in openNodes, selected && focused), null)
          }
          Spacer(Modifier.width(metrics.chevronContentGap))
        }
        Box(Modifier.weight(1f)) {
          CompositionLocalProvider(LocalContentColor provides contentColor) { ItemScope(selected, focused).nodeContent(element) }
        }
      }
    }
  }
}
