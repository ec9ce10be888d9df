/*
 * Holds the state behind a GFXR capture explorer: which tabs exist, which tab is selected, and one
 * model per tab. The tab list is fixed when the model is built, and the selection lives in a
 * DropdownModel that both selectTab and selectedTab go through. The frame debugger, old debugger
 * and old draw calls models are derived from the same deferred frame info, so each is exposed as a
 * Loadable state flow. The Performance model is built eagerly, and it reads and writes the shared
 * selectedRenderStage flow.
 */
package com.google.sherlock.frame.captureexplorer

import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.google.sherlock.common.Loadable
import com.google.sherlock.common.asLoadableStateFlow
import com.google.sherlock.common.mapToStateFlow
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
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@Suppress("PrivatePropertyName")
class GfxrCaptureExplorerModel(
    override val project: Project,
    override val scope: CoroutineScope,
    captureInfo: GfxrCaptureInfo,
    frameInfo: Deferred<FrameDebugger.FrameInfo>,
    fileEditor: FileEditor,
) : BaseModel {

    companion object {
        private val LOG = Logger.getInstance(GfxrCaptureExplorerModel::class.java)
    }

    /**
     * Feature flags are read once, at construction, so later flag changes do not alter this list.
     * With the frame debugger flag on and the legacy flag off, the list is [PERFORMANCE,
     * FRAME_DEBUGGER]. The legacy flag adds both old tabs together.
     */
    val tabs: List<Tab> =  listOfNotNull(
        Tab.PERFORMANCE,
        if (FeatureFlags.frameDebuggerEnabled.get()) Tab.FRAME_DEBUGGER else null,
        if (FeatureFlags.legacyFrameDebuggerEnabled.get()) Tab.OLD_DEBUGGER else null,
        if (FeatureFlags.legacyFrameDebuggerEnabled.get()) Tab.OLD_DRAW_CALLS else null,
    )

    val viewDropdownModel = DropdownModel(Tab.PERFORMANCE, tabs)

    /**
     * Starts on Performance, which is the one tab always present in tabs. It is the dropdown's
     * selection, so the tab strip and the dropdown show the same tab.
     */
    val selectedTab: StateFlow<Tab> = viewDropdownModel.selectedItem.mapToStateFlow(scope) { it ?: Tab.PERFORMANCE }

    // Render stage selected in the Performance tab.
    val selectedRenderStage = MutableStateFlow<SelectedRenderStage?>(null)

    /**
     * Created here and handed only to the old debugger tab model.
     */
    private val shaderViewModel = ShaderViewModel()

    /**
     * This model and the next two are created whether or not their tab appears in tabs.
     */
    val frameDebuggerTabModel: StateFlow<Loadable<FrameDebuggerTabModel>> =
        frameInfo.asLoadableStateFlow(scope) {
            FrameDebuggerTabModel(project, scope, it)
        }

    val oldDebuggerTabModel: StateFlow<Loadable<OldDebuggerTabModel>> =
        frameInfo.asLoadableStateFlow(scope) {
            OldDebuggerTabModel(project, scope, it, shaderViewModel)
        }

    val oldDrawCallsTabModel: StateFlow<Loadable<DrawCallsTabModel>> =
        frameInfo.asLoadableStateFlow(scope) {
            DrawCallsTabModel(project, scope, it, captureInfo)
        }

    /**
     * The trailing lambda writes the Performance tab's choice back into selectedRenderStage, and
     * the same flow is passed in for reading.
     */
    val performanceTabModel = PerformanceTabModel(
        project = project,
        scope = scope,
        captureInfo = captureInfo,
        fileEditor = fileEditor,
        selectedRenderStage = selectedRenderStage
    ) {
        selectedRenderStage.value = it
    }

    init {
        // Runs for the life of scope. Because a StateFlow skips equal consecutive values, only
        // changes of the render stage are logged.
        scope.launch {
            selectedRenderStage.collect { selected ->
                LOG.debug("Selected render stage: $selected")
            }
        }
    }


    /**
     * Going through the dropdown keeps selectedTab and the dropdown showing the same tab.
     */
    fun selectTab(tab: Tab) {
        viewDropdownModel.onItemSelected(tab)
    }

    /**
     * Declaration order does not set the order of the tabs; the tabs list does.
     */
    enum class Tab(val displayName: String) {
        PERFORMANCE("Performance"),
        FRAME_DEBUGGER("Frame Inspector"),
        OLD_DEBUGGER("Debugger (old)"),
        OLD_DRAW_CALLS("Draw Calls (old)");
    }
}
