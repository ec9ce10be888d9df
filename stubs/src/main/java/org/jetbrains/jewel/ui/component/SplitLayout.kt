// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: two panes with a draggable
// divider between them, built on a Compose Layout.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation as GestureOrientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import java.awt.Cursor
import org.jetbrains.jewel.foundation.theme.JewelTheme

/** Where the divider of a split layout is, as a fraction (0 to 1) of the layout's length. */
class SplitLayoutState(initialSplitFraction: Float = 0.5f) {
  var dividerPosition: Float by mutableFloatStateOf(initialSplitFraction.coerceIn(0f, 1f))

  var layoutCoordinates: LayoutCoordinates? by mutableStateOf(null)
}

@Composable
fun rememberSplitLayoutState(initialSplitFraction: Float = 0.5f): SplitLayoutState = remember { SplitLayoutState(initialSplitFraction) }

/** [first] on the left, [second] on the right; drag the divider to resize (within the min widths). */
@Composable
fun HorizontalSplitLayout(
  first: @Composable () -> Unit,
  second: @Composable () -> Unit,
  modifier: Modifier = Modifier,
  draggableWidth: Dp = 8.dp,
  firstPaneMinWidth: Dp = Dp.Unspecified,
  secondPaneMinWidth: Dp = Dp.Unspecified,
  state: SplitLayoutState = rememberSplitLayoutState(),
) {
  SplitLayout(first, second, modifier, draggableWidth, firstPaneMinWidth, secondPaneMinWidth, state, horizontal = true)
}

/** [first] above [second]; drag the divider to resize (within the min sizes, here heights). */
@Composable
fun VerticalSplitLayout(
  first: @Composable () -> Unit,
  second: @Composable () -> Unit,
  modifier: Modifier = Modifier,
  draggableWidth: Dp = 8.dp,
  firstPaneMinWidth: Dp = Dp.Unspecified,
  secondPaneMinWidth: Dp = Dp.Unspecified,
  state: SplitLayoutState = rememberSplitLayoutState(),
) {
  SplitLayout(first, second, modifier, draggableWidth, firstPaneMinWidth, secondPaneMinWidth, state, horizontal = false)
}

@Composable
private fun SplitLayout(
  first: @Composable () -> Unit,
  second: @Composable () -> Unit,
  modifier: Modifier,
  draggableWidth: Dp,
  firstPaneMinSize: Dp,
  secondPaneMinSize: Dp,
  state: SplitLayoutState,
  horizontal: Boolean,
) {
  val dividerColor = JewelTheme.globalColors.borders.normal
  // From the last measure: the layout's length in pixels and the fractions the minimum sizes allow,
  // for turning drags into divider positions.
  val bounds = remember { floatArrayOf(0f, 0f, 1f) }
  val dragState = rememberDraggableState { delta ->
    val (length, low, high) = bounds
    if (length > 0f) state.dividerPosition = (state.dividerPosition + delta / length).coerceIn(low, high.coerceAtLeast(low))
  }
  val resizeCursor = PointerIcon(Cursor(if (horizontal) Cursor.E_RESIZE_CURSOR else Cursor.N_RESIZE_CURSOR))
  Layout(
    content = {
      Box(Modifier.layoutId("first")) { first() }
      Box(Modifier.layoutId("divider").background(dividerColor))
      Box(
        Modifier.layoutId("handle")
          .pointerHoverIcon(resizeCursor)
          .draggable(dragState, if (horizontal) GestureOrientation.Horizontal else GestureOrientation.Vertical)
      )
      Box(Modifier.layoutId("second")) { second() }
    },
    modifier = modifier.onGloballyPositioned { state.layoutCoordinates = it },
  ) { measurables, constraints ->
    val total = if (horizontal) constraints.maxWidth else constraints.maxHeight
    val cross = if (horizontal) constraints.maxHeight else constraints.maxWidth
    require(total != Constraints.Infinity) { "A split layout needs a bounded ${if (horizontal) "width" else "height"}" }
    // The divider is always 1 dp thick here, in the theme's normal border colour. Jewel's split
    // layouts take its thickness and colour from a divider style parameter instead.
    val divider = 1.dp.roundToPx()
    val min1 = if (firstPaneMinSize.isSpecified) firstPaneMinSize.roundToPx() else 0
    val min2 = if (secondPaneMinSize.isSpecified) secondPaneMinSize.roundToPx() else 0
    val available = (total - divider).coerceAtLeast(0)
    if (available > 0) {
      bounds[0] = available.toFloat()
      bounds[1] = min1.toFloat() / available
      bounds[2] = (available - min2).toFloat() / available
    }
    val wanted = (available * state.dividerPosition).toInt()
    // When both minimums do not fit, the first pane keeps its minimum.
    val size1 = wanted.coerceAtMost(available - min2).coerceAtLeast(min1).coerceAtMost(available)
    val size2 = available - size1
    val crossMin = if (horizontal) constraints.minHeight else constraints.minWidth
    // The panes fill the cross axis when it is bounded.
    val paneCrossMin = if (cross == Constraints.Infinity) crossMin else cross
    fun pane(main: Int) = if (horizontal) Constraints(main, main, paneCrossMin, cross) else Constraints(paneCrossMin, cross, main, main)
    fun line(main: Int, crossSize: Int) = if (horizontal) Constraints.fixed(main, crossSize) else Constraints.fixed(crossSize, main)
    val firstPlaceable = measurables.first { it.layoutId == "first" }.measure(pane(size1))
    val secondPlaceable = measurables.first { it.layoutId == "second" }.measure(pane(size2))
    val crossSize =
      if (cross != Constraints.Infinity) cross
      else maxOf(
        if (horizontal) firstPlaceable.height else firstPlaceable.width,
        if (horizontal) secondPlaceable.height else secondPlaceable.width,
        crossMin,
      )
    val dividerPlaceable = measurables.first { it.layoutId == "divider" }.measure(line(divider, crossSize))
    val handleSize = draggableWidth.roundToPx().coerceAtLeast(divider)
    val handlePlaceable = measurables.first { it.layoutId == "handle" }.measure(line(handleSize, crossSize))
    val width = if (horizontal) total else crossSize
    val height = if (horizontal) crossSize else total
    layout(width, height) {
      fun place(p: androidx.compose.ui.layout.Placeable, main: Int) = if (horizontal) p.place(main, 0) else p.place(0, main)
      place(firstPlaceable, 0)
      place(dividerPlaceable, size1)
      place(secondPlaceable, size1 + divider)
      place(handlePlaceable, size1 + divider / 2 - handleSize / 2)
    }
  }
}
