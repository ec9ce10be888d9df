/*
 * Shows the model's command tree as a Jewel lazy tree with a scrollbar, or a centered placeholder
 * while the model's root is null. Each emission of the root flow recomposes the view. The tree is
 * rebuilt recursively from the node's children whenever a new root instance arrives, and that root
 * is opened once per instance. Clicking a row, or pressing Enter while exactly one row is
 * selected, passes that node to onInspect. The row whose execution path equals inspectedPath is
 * drawn bold.
 */
package com.google.sherlock.frame.debugger.drawcalls.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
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

private val EXTRA_INDENT = 8.dp

@Composable
fun CommandNavigator(
    model: CommandNavigatorModel,
    inspectedPath: ExecutionPath?,
    onInspect: (CommandTreeNode) -> Unit,
) {
    val treeRoot by model.treeRoot.collectAsState()
    // Copying the delegated state into a local lets the null check below smart-cast it to a
    // non-null root.
    val root = treeRoot
    if (root == null) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) { Text("Command tree unavailable") }
    } else {
        CommandTreeWithScroll(root, model.commandTreeState, inspectedPath, onInspect)
    }
}

@Composable
private fun CommandTreeWithScroll(
    root: CommandTreeNode,
    commandTreeState: CommandNavigatorModel.CommandTreeState,
    inspectedPath: ExecutionPath?,
    onInspect: (CommandTreeNode) -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        CommandTree(
            treeState = commandTreeState.treeState,
            root = root,
            inspectedPath = inspectedPath,
            onInspect = onInspect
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
    onInspect: (CommandTreeNode) -> Unit,
) {
    // The tree is keyed on the root instance, so it is rebuilt only when the model emits a
    // different root object.
    val tree = remember(root) {
        buildTree {
            // A root without children is added as a leaf, so it gets no chevron and cannot be
            // expanded.
            if (root.children.isEmpty()) {
                addLeaf(root, root.id)
            } else {
                addNode(root, root.id) {
                    addChildren(root.children)
                }
            }
        }
    }

    // This runs once per root instance. It opens the root by the same id used as its key in
    // buildTree, so the first level of children shows without a click.
    LaunchedEffect(root) {
        treeState.openNodes(listOf(root.id))
    }

    // Every nesting level is indented by the theme's indentSize plus 8dp.
    val treeStyle = JewelTheme.treeStyle.withExtraIndent(EXTRA_INDENT)

    LazyTree(
        tree = tree,
        modifier = Modifier
            .inspectHighlightedNodeOnEnter(
                treeState = treeState,
                root = root,
                onInspect = onInspect,
            ),
        onElementClick = { onInspect(it.data) },
        treeState = treeState,
        style = treeStyle,
    ) { elem ->
        val data = elem.data
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Leaves have no chevron; pad them so their text lines up with expandable siblings.
            if (elem is Tree.Element.Leaf) {
                // A leaf is padded by 16dp plus the theme's chevron gap, which matches the space a
                // chevron and its gap take on expandable rows.
                Spacer(Modifier.width(CHEVRON_WIDTH + treeStyle.metrics.chevronContentGap))
            }

            Text(
                text = data.displayText,
                fontWeight = if (inspectedPath != null && data.executionPath == inspectedPath) {
                    FontWeight.Bold
                } else {
                    FontWeight.Normal
                }
            )
        }
    }
}

/**
 * Only indentSize changes; colors, icons and the other metrics are carried over from the receiver
 * unchanged.
 */
private fun LazyTreeStyle.withExtraIndent(extra: Dp): LazyTreeStyle = LazyTreeStyle(
    colors = colors,
    metrics = LazyTreeMetrics(
        indentSize = metrics.indentSize + extra,
        elementMinHeight = metrics.elementMinHeight,
        chevronContentGap = metrics.chevronContentGap,
        simpleListItemMetrics = metrics.simpleListItemMetrics,
    ),
    icons = icons,
)

// Pressing Enter inspects the single selected node, if any.
private fun Modifier.inspectHighlightedNodeOnEnter(
    treeState: TreeState,
    root: CommandTreeNode,
    onInspect: (CommandTreeNode) -> Unit,
) = onPreviewKeyEvent { event ->
    val isEnter = event.key == Key.Enter || event.key == Key.NumPadEnter
    // Matching only KeyDown makes one press inspect once, rather than again on key release.
    if (event.type == KeyEventType.KeyDown && isEnter) {
        // With no selection, or with several rows selected, the handler returns false so the event
        // falls through to the tree's own key handling.
        val selectedKey = treeState.lazyListState.selectedKeys.singleOrNull() ?: return@onPreviewKeyEvent false
        // Selection keys are CommandTreeNode.Id values because addLeaf and addNode use each node's
        // id as its key.
        val id = selectedKey as? CommandTreeNode.Id ?: return@onPreviewKeyEvent false
        // If the id no longer resolves under the current root, the key is not consumed.
        val node = root.nodeAt(id) ?: return@onPreviewKeyEvent false

        onInspect(node)
        // Returning true consumes Enter, so the tree does not also act on it.
        true
    } else {
        false
    }
}

/**
 * Nodes with no children become leaves, and other nodes recurse, so the recursion depth equals the
 * depth of the command tree.
 */
private fun ChildrenGeneratorScope<CommandTreeNode>.addChildren(children: List<CommandTreeNode>) {
    children.forEach { child ->
        if (child.children.isEmpty()) {
            addLeaf(data = child, key = child.id)
        } else {
            addNode(data = child, key = child.id) {
                addChildren(child.children)
            }
        }
    }
}

private val CHEVRON_WIDTH = 16.dp
