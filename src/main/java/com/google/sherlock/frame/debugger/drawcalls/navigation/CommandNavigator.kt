/*
 * Shows a command tree in a Jewel LazyTree with a vertical scrollbar, or a centered placeholder
 * when the model has no root. CommandNavigator collects the model's root and marker-background
 * checkbox as Compose state and passes them down to CommandTree. CommandTree turns the
 * CommandTreeNode hierarchy into a Jewel Tree keyed by node ids. A click, or Enter on the single
 * selected row, reports that node through onInspect. The row whose executionPath equals
 * inspectedPath is drawn bold, and the tree and scroll state come from the model's
 * CommandTreeState.
 */
package com.google.sherlock.frame.debugger.drawcalls.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.sherlock.frame.data.execution.ExecutionPath
import org.jetbrains.jewel.foundation.lazy.tree.ChildrenGeneratorScope
import org.jetbrains.jewel.foundation.lazy.tree.Tree
import org.jetbrains.jewel.foundation.lazy.tree.TreeState
import org.jetbrains.jewel.foundation.lazy.tree.buildTree
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.LazyTree
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.VerticalScrollbar
import org.jetbrains.jewel.ui.component.styling.LazyTreeMetrics
import org.jetbrains.jewel.ui.component.styling.LazyTreeStyle
import org.jetbrains.jewel.ui.theme.treeStyle

@Composable
fun CommandNavigator(
  model: CommandNavigatorModel,
  inspectedPath: ExecutionPath?,
  onInspect: (CommandTreeNode) -> Unit,
) {
  // Each new value from treeRoot recomposes this function, and a null root shows the placeholder
  // instead of the tree.
  val root = model.treeRoot.collectAsState().value
  val showMarkerBackgrounds =
    model.markerBackgroundsCheckboxModel.checked.collectAsState().value
  if (root == null) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
      Text("Command tree unavailable")
    }
  } else {
    CommandTreeWithScroll(
      root = root,
      commandTreeState = model.commandTreeState,
      inspectedPath = inspectedPath,
      showMarkerBackgrounds = showMarkerBackgrounds,
      onInspect = onInspect,
    )
  }
}

@Composable
private fun CommandTreeWithScroll(
  root: CommandTreeNode,
  commandTreeState: CommandNavigatorModel.CommandTreeState,
  inspectedPath: ExecutionPath?,
  showMarkerBackgrounds: Boolean,
  onInspect: (CommandTreeNode) -> Unit,
) {
  // The scrollbar is stacked over the tree in the same Box and pinned to the right edge at full
  // height.
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    CommandTree(
      treeState = commandTreeState.treeState,
      root = root,
      inspectedPath = inspectedPath,
      showMarkerBackgrounds = showMarkerBackgrounds,
      onInspect = onInspect,
    )
    VerticalScrollbar(
      commandTreeState.scrollState,
      modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
    )
  }
}

@Composable
private fun CommandTree(
  treeState: TreeState,
  root: CommandTreeNode,
  inspectedPath: ExecutionPath?,
  showMarkerBackgrounds: Boolean,
  onInspect: (CommandTreeNode) -> Unit,
) {
  // The Tree is rebuilt only when a different root arrives. A root without children becomes a
  // single leaf, and any other root becomes a node whose subtree is filled by addChildren.
  val data = remember(root) {
    buildTree {
      if (root.children.isEmpty()) {
        addLeaf(root, id = root.id)
      } else {
        addNode(root, id = root.id) {
          addChildren(root.children)
        }
      }
    }
  }
  // Expands the root each time a new root arrives, so its top-level commands are shown without a
  // click.
  LaunchedEffect(root) {
    treeState.openNodes(listOf(root.id))
  }
  // With EXTRA_INDENT at 8.dp, each nesting level is shifted 8.dp further than the theme's
  // indentSize.
  val style = JewelTheme.treeStyle.withExtraIndent(EXTRA_INDENT)
  LazyTree(
    data,
    modifier = Modifier.inspectHighlightedNodeOnEnter(treeState, root, onInspect),
    onElementClick = { onInspect(it.data) },
    treeState = treeState,
    style = style,
  ) { element ->
    val node = element.data
    // Cached per root and node id, so markerPath is not recomputed on every recomposition of the
    // row.
    val markerPath = remember(root, node.id) { root.markerPath(node.id) }
    Row(
      verticalAlignment = Alignment.CenterVertically,
      modifier = Modifier
        .fillMaxWidth()
        .defaultMinSize(minHeight = style.metrics.elementMinHeight)
        .markerBlocks(
          markerPath,
          element,
          isSelected,
          showMarkerBackgrounds,
          style.metrics,
          JewelTheme.isDark,
          JewelTheme.globalColors.borders.normal,
          JewelTheme.globalColors.text.normal.copy(alpha = 0.55f),
        ),
    ) {
      if (element is Tree.Element.Leaf) {
        // A leaf has no chevron, so this gap of chevron width plus chevronContentGap lines its
        // text up with that of expandable siblings.
        Spacer(Modifier.width(CHEVRON_WIDTH + style.metrics.chevronContentGap))
      }
      Text(
        node.displayText,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        fontWeight = if (node.executionPath == inspectedPath) {
          FontWeight.Bold
        } else {
          FontWeight.Normal
        },
      )
    }
  }
}

/**
 * Runs in the preview phase, before LazyTree sees the key. A key-down of Enter or NumPadEnter is
 * consumed only when it inspects a node, and every other event returns false and passes through.
 */
private fun Modifier.inspectHighlightedNodeOnEnter(
  treeState: TreeState,
  root: CommandTreeNode,
  onInspect: (CommandTreeNode) -> Unit,
): Modifier = this.onPreviewKeyEvent { event ->
  if (
    event.type == KeyEventType.KeyDown &&
      (event.key == Key.Enter || event.key == Key.NumPadEnter)
  ) {
    // singleOrNull yields null when no row or several rows are selected, so Enter then does
    // nothing here.
    val selectedId = treeState.lazyListState.selectedKeys.singleOrNull() as? CommandTreeNode.Id
    if (selectedId == null) {
      return@onPreviewKeyEvent false
    }
    // An id that nodeAt cannot resolve under this root leaves the event unconsumed.
    val node = root.nodeAt(selectedId) ?: return@onPreviewKeyEvent false
    onInspect(node)
    true
  } else {
    false
  }
}

/**
 * Recurses once per level, with the same leaf-or-node rule CommandTree applies to the root, so the
 * Tree mirrors the node hierarchy with each node's id as its key.
 */
private fun ChildrenGeneratorScope<CommandTreeNode>.addChildren(
  children: List<CommandTreeNode>,
) {
  children.forEach { child ->
    if (child.children.isEmpty()) {
      addLeaf(child, id = child.id)
    } else {
      addNode(child, id = child.id) {
        addChildren(child.children)
      }
    }
  }
}

// Same style, with the indent of each tree level widened by [extra].
private fun LazyTreeStyle.withExtraIndent(extra: Dp): LazyTreeStyle = LazyTreeStyle(
  colors,
  LazyTreeMetrics(
    metrics.indentSize + extra,
    metrics.elementMinHeight,
    metrics.chevronContentGap,
    metrics.simpleListItemMetrics,
  ),
  icons,
)

/**
 * This is the width reserved in place of a chevron on leaf rows.
 */
val CHEVRON_WIDTH = 16.dp
private val EXTRA_INDENT = 8.dp
