/*
 * Groups the models that the frame capture tools work with: the performance tab model, the list of
 * tabs, and flows holding the selected render stage and the selected tab. It also holds a callback
 * that selects a tab. The companion factory fills every field straight from a
 * GfxrCaptureExplorerModel. Tab selection and the selected-tab flow both come from the explorer's
 * view dropdown, so a change made through selectTab shows up in selectedTab.
 */
package com.google.sherlock.ai.tools.frame

import com.google.sherlock.frame.captureexplorer.GfxrCaptureExplorerModel
import com.google.sherlock.frame.performance.PerformanceTabModel
import com.google.sherlock.frame.performance.SelectedRenderStage
import com.google.sherlock.frame.performance.TimelinePanelModel
import kotlinx.coroutines.flow.StateFlow

/**
 * Bundles the capture explorer models and tab state used by the frame capture tools.
 */
class FrameCaptureModels(
    val performance: PerformanceTabModel,
    val selectedRenderStage: StateFlow<SelectedRenderStage?>,
    val tabs: List<GfxrCaptureExplorerModel.Tab>,
    val selectedTab: StateFlow<GfxrCaptureExplorerModel.Tab?>,
    val selectTab: (GfxrCaptureExplorerModel.Tab) -> Unit,
) {
  /**
   * Read through performance on each access rather than stored, so it always matches the current
   * performance model.
   */
  val timeline: TimelinePanelModel
    get() = performance.timelinePanelModel

  companion object {
    /**
     * selectTab is a bound reference to the dropdown's onItemSelected, so calling it acts on that
     * explorer instance.
     */
    fun from(explorer: GfxrCaptureExplorerModel): FrameCaptureModels {
      return FrameCaptureModels(
          performance = explorer.performanceTabModel,
          selectedRenderStage = explorer.selectedRenderStage,
          tabs = explorer.tabs,
          selectedTab = explorer.viewDropdownModel.selectedItem,
          selectTab = explorer.viewDropdownModel::onItemSelected,
      )
    }
  }
}
