/*
 * Lays out the Render Passes tab as a horizontal split in which the left pane renders the tab
 * model's render pass list and the right pane is left empty. The split state starts at an even
 * ratio and is also given the tab's visibility.
 */
package com.google.sherlock.frame.debugger.renderpasses

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.composables.rememberPreservedSplitLayoutState
import com.google.sherlock.frame.debugger.renderpasses.list.RenderPassList
import org.jetbrains.jewel.ui.component.HorizontalSplitLayout

internal val PANE_PADDING = 16.dp

/**
 * Together with the details minimum, both panes need at least 400 + 300 = 700 dp to keep their
 * minimum widths.
 */
private val RENDER_PASS_LIST_MIN_WIDTH = 400.dp
private val DETAILS_PANEL_MIN_WIDTH = 300.dp

private const val DEFAULT_SPLIT_RATIO = 0.5f

@Composable
fun RenderPassesTab(model: RenderPassesTabModel, isVisible: Boolean = true) {
  // Built from the 0.5 starting ratio and the isVisible flag.
  val splitLayoutState = rememberPreservedSplitLayoutState(DEFAULT_SPLIT_RATIO, isVisible)
  HorizontalSplitLayout(
    {
      RenderPassList(
        model = model.listModel,
        modifier = Modifier.fillMaxSize().padding(PANE_PADDING),
      )
    },
    {},
    state = splitLayoutState,
    firstPaneMinWidth = RENDER_PASS_LIST_MIN_WIDTH,
    secondPaneMinWidth = DETAILS_PANEL_MIN_WIDTH,
    modifier = Modifier.fillMaxSize(),
  )
}
