/*
 * Lays out the draw calls tab as a horizontal split: the command tree sits over a footer on the
 * left, and the node details pane is on the right. The details model's inspected path is collected
 * and passed to the navigator, and the navigator's inspect callback calls back into that same
 * model. A selection in the tree therefore updates the details pane, and the highlighted path
 * flows back into the tree. The split ratio is kept through visibility changes by passing
 * isVisible to the preserved split state.
 */
package com.google.sherlock.frame.debugger.drawcalls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.composables.rememberPreservedSplitLayoutState
import com.google.sherlock.frame.debugger.drawcalls.details.NodeDetailsPane
import com.google.sherlock.frame.debugger.drawcalls.navigation.CommandNavigator
import org.jetbrains.jewel.ui.component.CheckboxRow
import org.jetbrains.jewel.ui.component.HorizontalSplitLayout
import org.jetbrains.jewel.ui.component.Link
import org.jetbrains.jewel.ui.component.Text

private val PANE_PADDING = 16.dp
private val COMPOSE_TREE_PANEL_MIN_WIDTH = 200.dp
private val DETAILS_PANEL_MIN_WIDTH = 300.dp
/**
 * The left pane starts at 40% of the width, and the minimum widths above limit how far it can be
 * dragged.
 */
private const val DEFAULT_SPLIT_RATIO = 0.4f

/**
 * Draw calls tab with command tree and details pane.
 *
 * Layout:
 * - Left: Command tree (command navigator)
 * - Right: Node details pane
 *
 * Footer with marker backgrounds checkbox and "Open as text" link.
 *
 * @param model The tab model containing navigator and details models
 * @param isVisible Whether this tab is currently visible (for state preservation)
 */
@Composable
public fun DrawCallsTab(
  model: DrawCallsTabModel,
  isVisible: Boolean = true,
) {
  HorizontalSplitLayout(
    first = {
      val inspectedPath by model.nodeDetailsModel.inspectedPath.collectAsState()
      Column(
        modifier = Modifier
          .fillMaxSize()
          .padding(PANE_PADDING),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        // Weight 1f gives the tree all the height left over, so the footer stays at the bottom of
        // the column.
        Box(
          modifier = Modifier
            .weight(1f)
            .fillMaxWidth(),
          contentAlignment = Alignment.TopStart,
        ) {
          CommandNavigator(
            model = model.navigatorModel,
            inspectedPath = inspectedPath,
            onInspect = remember(model.nodeDetailsModel) {
              // Keyed on the details model, this keeps the same function reference across
              // recompositions and only replaces it when that model changes.
              model.nodeDetailsModel::inspect
            },
          )
        }
        CommandTreeFooter(model)
      }
    },
    second = {
      Box(
        modifier = Modifier
          .fillMaxSize()
          .padding(PANE_PADDING),
        contentAlignment = Alignment.TopStart,
      ) {
        NodeDetailsPane(model.nodeDetailsModel)
      }
    },
    modifier = Modifier.fillMaxSize(),
    firstPaneMinWidth = COMPOSE_TREE_PANEL_MIN_WIDTH,
    secondPaneMinWidth = DETAILS_PANEL_MIN_WIDTH,
    state = rememberPreservedSplitLayoutState(
      initialSplitRatio = DEFAULT_SPLIT_RATIO,
      isVisible = isVisible,
    ),
  )
}

/**
 * Shows the marker checkbox only when the navigator reports markers, and the text link only when a
 * text file exists. It emits nothing when neither is present.
 */
@Composable
private fun CommandTreeFooter(model: DrawCallsTabModel) {
  val hasMarkers by model.navigatorModel.hasMarkers.collectAsState()
  val showMarkerBackgrounds by model.navigatorModel.markerBackgroundsCheckboxModel
    .checked.collectAsState()
  // This is a plain null check, not a collected flow, so it is re-read only when this composable
  // recomposes.
  val hasTextFile = model.commandTreeTextFile != null

  if (!hasMarkers && !hasTextFile) return

  // SpaceBetween puts the checkbox at the start and the link at the end, and the row wraps when
  // the pane is too narrow for both.
  FlowRow(
    modifier = Modifier
      .fillMaxWidth()
      .padding(top = 8.dp),
    horizontalArrangement = Arrangement.SpaceBetween,
    itemVerticalAlignment = Alignment.CenterVertically,
  ) {
    if (hasMarkers) {
      CheckboxRow(
        checked = showMarkerBackgrounds,
        onCheckedChange = remember(model.navigatorModel.markerBackgroundsCheckboxModel) {
          model.navigatorModel.markerBackgroundsCheckboxModel::onCheckedChange
        },
      ) {
        Text("Show marker backgrounds")
      }
    }

    if (hasTextFile) {
      // Weight 1f with CenterEnd alignment keeps the link right-aligned, even when there is no
      // checkbox.
      Box(
        modifier = Modifier.weight(1f),
        contentAlignment = Alignment.CenterEnd,
      ) {
        Link(
          text = "Open as text",
          onClick = remember(model) { model::openCommandTreeTextFile },
        )
      }
    }
  }
}
