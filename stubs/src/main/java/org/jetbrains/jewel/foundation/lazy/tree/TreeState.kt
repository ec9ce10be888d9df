// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: open nodes and selection of a LazyTree.
package org.jetbrains.jewel.foundation.lazy.tree

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import org.jetbrains.jewel.foundation.lazy.SelectableLazyListState
import org.jetbrains.jewel.foundation.lazy.SelectableScrollableState

@Composable
fun rememberTreeState(
  lazyListState: LazyListState = LazyListState(),
  selectableLazyListState: SelectableLazyListState = SelectableLazyListState(lazyListState),
): TreeState = remember { TreeState(selectableLazyListState) }

/** Which nodes are open (by element id), plus the selection and scrolling of [delegate]. */
class TreeState(internal val delegate: SelectableLazyListState) : SelectableScrollableState by delegate {
  /** The selectable list the tree is shown in (its keys are the element ids). */
  val lazyListState: SelectableLazyListState
    get() = delegate

  var openNodes: Set<Any> by mutableStateOf(emptySet())

  fun toggleNode(nodeId: Any) {
    openNodes = if (nodeId in openNodes) openNodes - nodeId else openNodes + nodeId
  }

  fun openNodes(nodes: List<Any>) {
    openNodes = openNodes + nodes
  }
}
