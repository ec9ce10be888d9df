// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: built on Compose foundation's scrollbars.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.foundation.ScrollbarStyle
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.lazy.SelectableLazyListState
import org.jetbrains.jewel.foundation.lazy.tree.TreeState
import org.jetbrains.jewel.foundation.theme.JewelTheme

private val SCROLLBAR_THICKNESS = 8.dp
private val SCROLLBAR_GAP = 2.dp

/** A vertical scrollbar for a scroll, lazy list, lazy grid, selectable list or tree state. */
@Composable
fun VerticalScrollbar(
  scrollState: ScrollableState,
  modifier: Modifier = Modifier,
  reverseLayout: Boolean = false,
  enabled: Boolean = true,
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
  val adapter = scrollbarAdapter(scrollState) ?: return
  if (!enabled) return
  androidx.compose.foundation.VerticalScrollbar(adapter, modifier, reverseLayout, scrollbarStyle(), interactionSource)
}

@Composable
fun HorizontalScrollbar(
  scrollState: ScrollableState,
  modifier: Modifier = Modifier,
  reverseLayout: Boolean = false,
  enabled: Boolean = true,
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
  val adapter = scrollbarAdapter(scrollState) ?: return
  if (!enabled) return
  androidx.compose.foundation.HorizontalScrollbar(adapter, modifier, reverseLayout, scrollbarStyle(), interactionSource)
}

/** The room to leave at the content's edge so a scrollbar does not cover it. */
@Composable fun scrollbarContentSafePadding(): Dp = SCROLLBAR_THICKNESS + SCROLLBAR_GAP

/** [content] scrolls vertically, with a scrollbar at the end edge; the content keeps clear of it. */
@Composable
fun VerticallyScrollableContainer(
  modifier: Modifier = Modifier,
  scrollState: ScrollState = rememberScrollState(),
  scrollbarModifier: Modifier = Modifier,
  content: @Composable () -> Unit,
) {
  Box(modifier) {
    Box(Modifier.verticalScroll(scrollState).padding(end = scrollbarContentSafePadding())) { content() }
    Box(Modifier.matchParentSize()) {
      VerticalScrollbar(scrollState, scrollbarModifier.align(Alignment.CenterEnd).fillMaxHeight())
    }
  }
}

/** [content] scrolls horizontally, with a scrollbar over its bottom edge. */
@Composable
fun HorizontallyScrollableContainer(
  modifier: Modifier = Modifier,
  scrollState: ScrollState = rememberScrollState(),
  scrollbarModifier: Modifier = Modifier,
  content: @Composable () -> Unit,
) {
  Box(modifier) {
    Box(Modifier.horizontalScroll(scrollState)) { content() }
    Box(Modifier.matchParentSize()) {
      HorizontalScrollbar(scrollState, scrollbarModifier.align(Alignment.BottomCenter).fillMaxWidth())
    }
  }
}

@Composable
private fun scrollbarAdapter(scrollState: ScrollableState): ScrollbarAdapter? =
  when (scrollState) {
    is ScrollState -> rememberScrollbarAdapter(scrollState)
    is LazyListState -> rememberScrollbarAdapter(scrollState)
    is LazyGridState -> rememberScrollbarAdapter(scrollState)
    is SelectableLazyListState -> rememberScrollbarAdapter(scrollState.lazyListState)
    is TreeState -> rememberScrollbarAdapter(scrollState.lazyListState.lazyListState)
    else -> null
  }

/**
 * Sizes and timing are fixed here and the colours change only with theme darkness, while Jewel
 * takes scrollbar looks from its theme's scrollbar style.
 */
@Composable
private fun scrollbarStyle(): ScrollbarStyle {
  val dark = JewelTheme.isDark
  return ScrollbarStyle(
    minimalHeight = 16.dp,
    thickness = SCROLLBAR_THICKNESS,
    shape = RoundedCornerShape(4.dp),
    hoverDurationMillis = 300,
    unhoverColor = if (dark) Color(0x59FFFFFF) else Color(0x33000000),
    hoverColor = if (dark) Color(0x8CFFFFFF) else Color(0x80000000),
  )
}
