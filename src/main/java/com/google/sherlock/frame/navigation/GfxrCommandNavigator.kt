/*
 * Shows a frame's commands as a searchable, scrollable tree with a search field above it and a
 * one-line summary of the selected command below it. Typing in the field is forwarded to the
 * model. The tree reads the model's selection, selection ancestors and search matches from state
 * flows, and sends clicks back through selectCommand. One LazyListState is shared by the tree, its
 * scrollbar and the scroll-to-selection effect. The tree is rebuilt only when the model's command
 * tree changes.
 */
package com.google.sherlock.frame.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.sherlock.common.composables.FormColumn
import com.google.sherlock.frame.data.commandtree.CommandTreeNode

import org.jetbrains.jewel.foundation.lazy.tree.ChildrenGeneratorScope
import org.jetbrains.jewel.foundation.lazy.tree.buildTree
import org.jetbrains.jewel.foundation.lazy.tree.rememberTreeState
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.LazyTree
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.TextField
import org.jetbrains.jewel.ui.component.VerticalScrollbar
import org.jetbrains.jewel.ui.icons.AllIconsKeys

@Composable
fun GfxrCommandNavigator(model: GfxrCommandNavigatorModel) {
  FormColumn {
    Header(model)
    // The weight makes the tree take all the height left between the header and the footer.
    Row(Modifier.weight(1f)) { CommandTreeWithScroll(model) }
    Footer(model)
  }
}

@Composable
private fun Header(model: GfxrCommandNavigatorModel) {
  LaunchedEffect(model) {
    // snapshotFlow emits the current text and then each change, so the model gets the starting
    // value as well. Keying the effect on the model restarts collection for a new model.
    snapshotFlow { model.searchTextFieldState.text.toString() }.collect { model.onSearchChange(it) }
  }
  Box(Modifier.fillMaxWidth().padding(4.dp)) {
    TextField(
      state = model.searchTextFieldState,
      modifier = Modifier.fillMaxWidth(),
      placeholder = { Text("Search") },
      leadingIcon = { Icon(AllIconsKeys.Actions.Find, contentDescription = null) },
    )
  }
}

@Composable
fun Footer(model: GfxrCommandNavigatorModel) {
  val selectedCommand by model.selectedCommand.collectAsState()
  // When nothing is selected the footer takes no space.
  selectedCommand?.let {
    Box(Modifier.padding(4.dp)) {
      Text(
        with(CommandTreeNodeStrings) { it.createSubText() },
        modifier = Modifier.fillMaxWidth(),
        color = JewelTheme.globalColors.text.info,
        fontSize = 10.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
      )
    }
  }
}

@Composable
private fun CommandTreeWithScroll(model: GfxrCommandNavigatorModel) {
  // This state is shared by the tree and the scrollbar so the two move together, and the scroll
  // effect in CommandTree also reads it.
  val scrollState = rememberLazyListState()
  Box(Modifier.fillMaxWidth()) {
    CommandTree(scrollState, model)
    VerticalScrollbar(
      scrollState,
      modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
    )
  }
}

@Composable
private fun CommandTree(scrollState: LazyListState, model: GfxrCommandNavigatorModel) {
  val selectedCommand by model.selectedCommand.collectAsState()
  val selectedCommandAndParents by model.selectedCommandAndParents.collectAsState()
  val searchMatches by model.searchMatches.collectAsState()
  val treeState = rememberTreeState(scrollState)

  // Keyed on the command tree so that recomposition reuses the built tree instead of rebuilding
  // every element.
  val tree =
    remember(model.commandTree) {
      buildTree<CommandTreeNode> {
        model.commandTree.roots.forEach { rootNode ->
          addNode(rootNode) { addChildren(rootNode.children) }
        }
      }
    }

  LaunchedEffect(searchMatches, selectedCommandAndParents) {
    // Opens both the search hits and the selection's ancestors, so neither hides inside a
    // collapsed branch. This reruns whenever either set changes. A command buffer submitted more
    // than once stands in the tree once per submit, so every element showing a node is opened.
    val nodesToOpen = searchMatches + selectedCommandAndParents
    treeState.openNodes(tree.walkDepthFirst().filter { it.data in nodesToOpen }.map { it.id }.toList())
  }

  // Scroll the selected command into the middle of the viewport when it is off-screen.
  LaunchedEffect(selectedCommand) {
    selectedCommand ?: return@LaunchedEffect

    // Lists the elements in the order the tree shows them as rows: an element counts only when
    // every ancestor on its path is open. This keeps list indexes equal to LazyTree item indexes.
    // For example, with root A open over A1 and A2 and root B closed over B1, the list is [A, A1,
    // A2, B], so selecting B gives index 3.
    val commandsWithExpandedParent =
      tree.walkDepthFirst()
        .filter { element -> element.path().dropLast(1).all { it.id in treeState.openNodes } }
        .map { it.data }
        .toList()
    // indexOf returns the first copy of a node that appears more than once. It returns -1 when the
    // node sits under a closed branch, and then nothing scrolls.
    val selectedCommandIndex = commandsWithExpandedParent.indexOf(selectedCommand)
    if (selectedCommandIndex < 0) return@LaunchedEffect
    val layoutInfo = scrollState.layoutInfo
    // visibleItemsInfo also lists rows that are only partly on screen, so a clipped row does not
    // cause a scroll.
    val isVisible = layoutInfo.visibleItemsInfo.any { it.index == selectedCommandIndex }
    if (!isVisible) {
      // The negative offset pushes the row down by half the viewport. With viewportEndOffset 600
      // the offset is -300, so the row ends up about 300px below the top.
      scrollState.animateScrollToItem(
        selectedCommandIndex,
        -(layoutInfo.viewportEndOffset / 2),
      )
    }
  }

  LazyTree(
    tree,
    onElementClick = { element -> model.selectCommand(element.data) },
    treeState = treeState,
  ) { element ->
    val node = element.data
    // Only BasicCommand nodes get the warning highlight; other node kinds stay transparent even if
    // the model counts them as matches.
    val background =
      if (node is CommandTreeNode.BasicCommand && model.isSearchMatch(node)) {
        JewelTheme.globalColors.outlines.warning
      } else {
        Color.Transparent
      }
    Box(Modifier.background(background)) {
      // Bold is chosen by equality, so every copy of a node that appears more than once is bold
      // when it is selected.
      Text(
        with(CommandTreeNodeStrings) { node.createDisplayText() },
        fontWeight =
          if (selectedCommand != null && selectedCommand == node) FontWeight.Bold
          else FontWeight.Normal,
      )
    }
  }
}

/**
 * Each node is the element's data; the element's key is its place in the tree (the tree's default
 * id), since equal nodes stand in several places when a command buffer is submitted more than once.
 */
private fun ChildrenGeneratorScope<CommandTreeNode>.addChildren(
  children: List<CommandTreeNode>
) {
  // A child with no children becomes a leaf with no expand control. Any other child becomes a node
  // whose children are added by recursing.
  children.forEach { child ->
    if (child.children.isEmpty()) {
      addLeaf(child)
    } else {
      addNode(child) { addChildren(child.children) }
    }
  }
}
