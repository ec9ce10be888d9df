/*
 * Builds the performance view as a vertical split layout with a timeline panel in the first pane
 * and, in the second, a two-tab strip that switches between render stages and frame GPU counters.
 * The selected tab is read from the model and clicks go back through model.selectTab, so the model
 * owns the selection. Each tab's content is keyed by its tab in a saveable state holder.
 */
package com.google.sherlock.frame.performance

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.composables.rememberPreservedSplitLayoutState
import com.google.sherlock.frame.performance.PerformanceTabModel.Tab
import com.google.sherlock.frame.performance.PerformanceTabModel.Tab.FRAME_GPU_COUNTERS
import com.google.sherlock.frame.performance.PerformanceTabModel.Tab.RENDER_STAGES
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.SimpleTabContent
import org.jetbrains.jewel.ui.component.TabData
import org.jetbrains.jewel.ui.component.TabStrip
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.VerticalSplitLayout
import org.jetbrains.jewel.ui.theme.defaultTabStyle

@Composable
fun PerformanceTab(
  model: PerformanceTabModel,
  visibility: Boolean = true,
) {
  // Reading this State makes the layout recompose whenever the model's selection changes.
  val selectedTab = model.selectedTab.collectAsState()
  val saveableStateHolder = rememberSaveableStateHolder()

  // Each pane keeps at least 100 dp, and the split starts at half, with visibility passed on to
  // the preserved split state.
  VerticalSplitLayout(
    first = { TimelinePanel(model.timelinePanelModel) },
    second = {
      Column {
        TabStrip(
          tabs =
            listOf(
              tabData(selectedTab, model, RENDER_STAGES),
              tabData(selectedTab, model, FRAME_GPU_COUNTERS),
            ),
          style = JewelTheme.defaultTabStyle,
        )

        Box(
          Modifier.padding(Consts.TAB_CONTAINER_PADDING).fillMaxSize(),
        ) {
          // Keeps each tab's saveable state while switching between tabs.
          saveableStateHolder.SaveableStateProvider(selectedTab.value) {
            // Only the selected tab is composed, while the other tab's saved state stays in the
            // holder.
            when (selectedTab.value) {
              RENDER_STAGES -> RenderStagesTab(model.renderStagesTabModel)
              FRAME_GPU_COUNTERS -> FrameGpuCountersTab(model.frameGpuCountersTabModel)
            }
          }
        }
      }
    },
    firstPaneMinWidth = 100.dp,
    secondPaneMinWidth = 100.dp,
    state = rememberPreservedSplitLayoutState(0.5f, visibility),
  )
}

/**
 * A tab shows as selected when it equals the current value, and a click only asks the model to
 * select it, so the strip updates after model.selectedTab changes.
 */
private fun tabData(
  selectedTab: State<Tab>,
  model: PerformanceTabModel,
  tab: Tab,
) =
  TabData.Default(
    selectedTab.value == tab,
    { SimpleTabContent(state = it) { Text(tab.displayName) } },
    closable = false,
    onClick = { model.selectTab(tab) },
  )
