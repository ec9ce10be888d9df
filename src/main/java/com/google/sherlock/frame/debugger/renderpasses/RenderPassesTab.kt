/*
 * Builds the render passes tab as a horizontal split, with the pass list on the left and the
 * details pane on the right. Both panes draw on one RenderPassesTabModel. The list shows and
 * changes the selection held by the details model, and the right pane displays it.
 */
package com.google.sherlock.frame.debugger.renderpasses

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.composables.rememberPreservedSplitLayoutState
import com.google.sherlock.frame.debugger.renderpasses.details.RenderPassDetailsPane
import com.google.sherlock.frame.debugger.renderpasses.list.RenderPassList
import org.jetbrains.jewel.ui.component.HorizontalSplitLayout

// Layout constants for the split panes
private val PANE_PADDING = 16.dp
private val RENDER_PASS_LIST_MIN_WIDTH = 400.dp
private val DETAILS_PANEL_MIN_WIDTH = 300.dp
/**
 * The divider starts at 0.5, which gives each pane half the width before the minimum widths apply.
 */
private const val DEFAULT_SPLIT_RATIO = 0.5f

@Composable
fun RenderPassesTab(model: RenderPassesTabModel, isVisible: Boolean = true) {
  // The inspect reference is remembered per details model, so each recomposition hands the list
  // the same callback rather than a new bound reference.
  HorizontalSplitLayout(
    first = {
      val inspected by model.detailsModel.inspected.collectAsState()
      RenderPassList(
        model = model.listModel,
        inspected = inspected,
        onInspect = remember(model.detailsModel) { model.detailsModel::inspect },
        modifier = Modifier.fillMaxSize().padding(PANE_PADDING),
      )
    },
    second = {
      Box(modifier = Modifier.fillMaxSize().padding(PANE_PADDING), contentAlignment = Alignment.TopStart) {
        RenderPassDetailsPane(model.detailsModel)
      }
    },
    modifier = Modifier.fillMaxSize(),
    firstPaneMinWidth = RENDER_PASS_LIST_MIN_WIDTH,
    secondPaneMinWidth = DETAILS_PANEL_MIN_WIDTH,
    state = rememberPreservedSplitLayoutState(DEFAULT_SPLIT_RATIO, isVisible),
  )
}
