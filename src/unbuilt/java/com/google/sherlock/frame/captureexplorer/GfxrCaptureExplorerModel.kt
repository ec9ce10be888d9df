/*
 * Builds the state behind a GFXR capture explorer: which tabs exist, the dropdown that picks among
 * them, and a model for each tab. The three debugger-style tab models are built from the same
 * deferred frame info, each exposed as a loadable state flow in the given scope. One
 * selected-render-stage flow is shared with the performance tab, which writes to it through a
 * callback, and the init block collects it to log each selection.
 */
package com.google.sherlock.frame.captureexplorer

import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.google.sherlock.common.Loadable
import com.google.sherlock.common.asLoadableStateFlow
import com.google.sherlock.common.models.DropdownModel
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.GfxrCaptureInfo
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.debugger.FrameDebuggerTabModel
import com.google.sherlock.frame.debugger.OldDebuggerTabModel
import com.google.sherlock.frame.debugger.ShaderViewModel
import com.google.sherlock.frame.performance.DrawCallsTabModel
import com.google.sherlock.frame.performance.PerformanceTabModel
import com.google.sherlock.frame.performance.SelectedRenderStage
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class GfxrCaptureExplorerModel(
  override val project: Project,
  override val scope: CoroutineScope,
  captureInfo: GfxrCaptureInfo,
  frameInfo: Deferred<FrameDebugger.FrameInfo>,
  fileEditor: FileEditor,
) : BaseModel {
  // Debugger tabs are only shown when their feature flags are enabled.
  val tabs: List<Tab> = listOfNotNull(
      Tab.PERFORMANCE,
      Tab.FRAME_DEBUGGER.takeIf { FeatureFlags.frameDebuggerEnabled.get() },
      Tab.OLD_DEBUGGER.takeIf { FeatureFlags.legacyFrameDebuggerEnabled.get() },
      Tab.OLD_DRAW_CALLS.takeIf { FeatureFlags.legacyFrameDebuggerEnabled.get() },
  )
  /**
   * The dropdown starts on PERFORMANCE, the one tab that is in the list whatever the feature flags
   * say.
   */
  val viewDropdownModel = DropdownModel(Tab.PERFORMANCE, tabs)

  /**
   * Null means nothing is selected; the performance tab gets both this flow and a setter lambda
   * that writes to it.
   */
  val selectedRenderStage = MutableStateFlow<SelectedRenderStage?>(null)

  /**
   * Only the old debugger tab model receives this shader view model.
   */
  private val shaderViewModel = ShaderViewModel()
  /**
   * Each of the three flows below comes from the same frameInfo through asLoadableStateFlow, and
   * its lambda builds that tab's model from the frame info.
   */
  val frameDebuggerTabModel: StateFlow<Loadable<FrameDebuggerTabModel>> =
    frameInfo.asLoadableStateFlow(scope) { FrameDebuggerTabModel(project, scope, it) }
  val oldDebuggerTabModel: StateFlow<Loadable<OldDebuggerTabModel>> =
    frameInfo.asLoadableStateFlow(scope) { OldDebuggerTabModel(project, scope, it, shaderViewModel) }
  val oldDrawCallsTabModel: StateFlow<Loadable<DrawCallsTabModel>> =
    frameInfo.asLoadableStateFlow(scope) { DrawCallsTabModel(project, scope, it, captureInfo) }

  val performanceTabModel =
    PerformanceTabModel(
      project,
      scope,
      captureInfo,
      fileEditor,
      selectedRenderStage,
      { selectedRenderStage.value = it }
    )

  init {
    // launch returns at once, so construction is not blocked; the collector keeps logging for as
    // long as scope is active.
    scope.launch {
      selectedRenderStage.collect {
        when (val selected = it) {
          null -> Unit // De-selected
          is SelectedRenderStage.Render ->
            LOG.info("Selected start of render ${selected.renderId}.")
          is SelectedRenderStage.Replay ->
            LOG.info("Selected ${selected.replayInstructions.size} replay instructions.")
        }
      }
    }
  }

  /**
   * displayName is the text shown for each tab.
   */
  enum class Tab(val displayName: String) {
    PERFORMANCE("Performance"),
    FRAME_DEBUGGER("Frame Inspector"),
    OLD_DEBUGGER("Debugger (old)"),
    OLD_DRAW_CALLS("Draw Calls (old)"),
  }

  companion object {
    private val LOG = logger<GfxrCaptureExplorerModel>()
  }
}
