/*
 * Holds the Frame Inspector's tab state. Both tab models are created eagerly from the same
 * project, scope and frame. selectedTab is a read-only flow that starts at DRAW_CALLS and changes
 * only through selectTab.
 */
package com.google.sherlock.frame.debugger

import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.debugger.drawcalls.DrawCallsTabModel
import com.google.sherlock.frame.debugger.renderpasses.RenderPassesTabModel
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The Frame Inspector: its draw calls and render passes tabs, built from one frame. */
class FrameDebuggerTabModel(
  override val project: Project,
  override val scope: CoroutineScope,
  frameInfo: FrameDebugger.FrameInfo,
) : BaseModel {
  /**
   * The display order of the tabs; it lists every Tab constant.
   */
  val tabs: List<Tab> = listOf(Tab.DRAW_CALLS, Tab.RENDER_PASSES)

  private val _selectedTab = MutableStateFlow(Tab.DRAW_CALLS)
  val selectedTab: StateFlow<Tab> = _selectedTab.asStateFlow()

  val drawCallsTabModel = DrawCallsTabModel(project, scope, frameInfo)
  val renderPassesTabModel = RenderPassesTabModel(project, scope, frameInfo)

  fun selectTab(tab: Tab) {
    // A StateFlow drops equal values, so selecting the current tab again emits nothing.
    _selectedTab.value = tab
  }

  enum class Tab(val displayName: String) {
    DRAW_CALLS("Draw Calls"),
    RENDER_PASSES("Render Passes"),
  }
}
