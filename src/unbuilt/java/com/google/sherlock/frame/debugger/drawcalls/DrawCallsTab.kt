/*
 * Lays out the draw-calls tab as two side-by-side resizable panes: a command navigator with an
 * optional link to a text form of the command tree, and a details pane for the inspected node.
 * Both panes share the tab model's details model, whose inspected path the navigator shows and
 * updates.
 */
package com.google.sherlock.frame.debugger.drawcalls

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.composables.rememberPreservedSplitLayoutState
import com.google.sherlock.frame.debugger.drawcalls.details.NodeDetailsPane
import com.google.sherlock.frame.debugger.drawcalls.navigation.CommandNavigator
import org.jetbrains.jewel.ui.component.HorizontalSplitLayout
import org.jetbrains.jewel.ui.component.Link

private val PANE_PADDING = 16.dp
/**
 * These minimum widths keep either pane from being dragged narrower than this.
 */
private val COMPOSE_TREE_PANEL_MIN_WIDTH = 200.dp
private val DETAILS_PANEL_MIN_WIDTH = 300.dp

// Takes up 40% of the space initially.
private const val DEFAULT_SPLIT_RATIO = 0.4f

@Composable
fun DrawCallsTab(model: DrawCallsTabModel, isVisible: Boolean = true) {
  HorizontalSplitLayout(
    first = {
      val inspectedPath by model.nodeDetailsModel.inspectedPath.collectAsState()
      Column(modifier = Modifier.fillMaxSize().padding(PANE_PADDING)) {
        // Weight 1 gives the navigator all the height left over after the optional link row.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
          // The navigator receives the current path and calls inspect on selection, so the details
          // pane follows the navigator.
          CommandNavigator(model.navigatorModel, inspectedPath, model.nodeDetailsModel::inspect)
        }
        // The link row appears only when the model has a command-tree text file.
        if (model.commandTreeTextFile != null) {
          Spacer(modifier = Modifier.height(8.dp))
          Link(text = "Open text command tree", onClick = model::openCommandTreeTextFile)
        }
      }
    },
    second = {
      Box(modifier = Modifier.fillMaxSize().padding(PANE_PADDING)) {
        NodeDetailsPane(model.nodeDetailsModel)
      }
    },
    modifier = Modifier.fillMaxSize(),
    firstPaneMinWidth = COMPOSE_TREE_PANEL_MIN_WIDTH,
    secondPaneMinWidth = DETAILS_PANEL_MIN_WIDTH,
    state = rememberPreservedSplitLayoutState(DEFAULT_SPLIT_RATIO, isVisible),
  )
}
