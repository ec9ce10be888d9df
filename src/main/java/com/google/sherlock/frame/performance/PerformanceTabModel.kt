/*
 * Builds the performance view's child models and tracks which of its two sub-tabs is shown. The
 * TimelinePanelModel is created first, and its frameGpuCounters and renderStageTimingStats feed
 * the GPU counters model and the render stages model. The selected render stage flow goes to both
 * the timeline and the render stages models, but only the render stages model gets the selection
 * callback. The chosen sub-tab lives in a private flow that callers read through selectedTab and
 * change through selectTab.
 */
package com.google.sherlock.frame.performance

import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.GfxrCaptureInfo
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PerformanceTabModel(
  override val project: Project,
  override val scope: CoroutineScope,
  captureInfo: GfxrCaptureInfo,
  fileEditor: FileEditor,
  selectedRenderStage: MutableStateFlow<SelectedRenderStage?>,
  onSelectRenderStage: (SelectedRenderStage?) -> Unit,
) : BaseModel {
  val timelinePanelModel =
    TimelinePanelModel(
      project,
      scope,
      captureInfo,
      fileEditor,
      selectedRenderStage = selectedRenderStage,
    )

  /**
   * Must stay below timelinePanelModel, because Kotlin initializes properties in declaration order
   * and that property would still be null if read earlier.
   */
  val frameGpuCountersTabModel =
    FrameGpuCountersTabModel(project, scope, timelinePanelModel.frameGpuCounters)

  val renderStagesTabModel =
    RenderStagesTabModel(project, scope, timelinePanelModel.renderStageTimingStats, selectedRenderStage, onSelectRenderStage)

  enum class Tab(val displayName: String) {
    FRAME_GPU_COUNTERS(displayName = "Frame GPU Counters"),
    RENDER_STAGES(displayName = "Render Stages"),
  }

  /**
   * Starts on RENDER_STAGES, and selectTab is the only writer.
   */
  private val _selectedTab: MutableStateFlow<Tab> = MutableStateFlow(Tab.RENDER_STAGES)
  val selectedTab: StateFlow<Tab> = _selectedTab.asStateFlow()

  fun selectTab(tab: Tab) {
    _selectedTab.value = tab
  }
}
