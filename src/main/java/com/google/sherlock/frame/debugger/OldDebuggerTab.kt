/*
 * Lays out the old debugger as a horizontal split, with the GfxrCommandNavigator pane on the left
 * and, on the right, the pipeline stages of whatever model the pipelineStagesModel flow holds.
 * Collecting that flow with collectAsState recomposes the right pane whenever the selection
 * changes its value, and a null value leaves the pane blank.
 */
package com.google.sherlock.frame.debugger

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.composables.rememberPreservedSplitLayoutState
import com.google.sherlock.frame.navigation.GfxrCommandNavigator
import com.google.sherlock.frame.pipelines.PipelineStages
import org.jetbrains.jewel.ui.component.HorizontalSplitLayout

private val PANE_PADDING = 8.dp
/**
 * The left pane starts at 30 percent of the width.
 */
private const val DEFAULT_SPLIT_RATIO = 0.3f

/**
 * The old debugger tab: the command navigator on the left and, for a command that has a bound
 * graphics pipeline, its pipeline stages on the right.
 *
 * @param visibility Whether this tab is shown; the split position is kept while it is hidden.
 */
@Composable
fun OldDebuggerTab(
  model: OldDebuggerTabModel,
  visibility: Boolean = true,
) {
  // Delegation with 'by' reads the flow's latest value on every recomposition.
  val pipelineStagesModel by model.pipelineStagesModel.collectAsState()
  HorizontalSplitLayout(
    first = {
      Box(Modifier.fillMaxSize().padding(PANE_PADDING)) { GfxrCommandNavigator(model.navigatorModel) }
    },
    second = {
      // Empty until a command with a graphics pipeline is selected.
      Box(Modifier.fillMaxSize().padding(PANE_PADDING)) { pipelineStagesModel?.let { PipelineStages(it) } }
    },
    modifier = Modifier.fillMaxSize(),
    state = rememberPreservedSplitLayoutState(
      initialSplitRatio = DEFAULT_SPLIT_RATIO,
      isVisible = visibility,
    ),
  )
}
