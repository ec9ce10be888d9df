// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: selection state of lazy lists.
package org.jetbrains.jewel.foundation.lazy

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** A scrollable list whose items can be selected by key. */
interface SelectableScrollableState : ScrollableState {
  var selectedKeys: Set<Any>

  /** Index of the item last clicked or moved to with the keyboard. */
  var lastActiveItemIndex: Int?
}

/** Selection over a [LazyListState]; scrolling goes to [lazyListState]. */
class SelectableLazyListState(val lazyListState: LazyListState) :
  ScrollableState by lazyListState, SelectableScrollableState {
  override var selectedKeys: Set<Any> by mutableStateOf(emptySet())

  override var lastActiveItemIndex: Int? by mutableStateOf(null)

  val firstVisibleItemIndex: Int
    get() = lazyListState.firstVisibleItemIndex

  val firstVisibleItemScrollOffset: Int
    get() = lazyListState.firstVisibleItemScrollOffset

  suspend fun scrollToItem(index: Int, scrollOffset: Int = 0) = lazyListState.scrollToItem(index, scrollOffset)
}

/** What an item of a selectable list knows about itself while it is drawn. */
interface SelectableLazyItemScope {
  val isSelected: Boolean

  /** Whether the list holds the focus. */
  val isActive: Boolean
}
