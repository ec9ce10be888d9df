/*
 * Shows a capture explorer as a Jewel tab strip above a stack of tab panes, all driven by state
 * flows on GfxrCaptureExplorerModel. The composable collects the selected tab and three loadable
 * tab models, so any emission recomposes it. Every pane whose tab is present is composed at once,
 * and only the Modifier.tabVisibility flag and the visibility argument change with selection.
 * Clicking a strip entry calls model.selectTab, and the new value returns through selectedTab.
 */
package com.google.sherlock.frame.captureexplorer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.google.sherlock.common.composables.LoadableContent
import com.google.sherlock.common.composables.tabVisibility
import com.google.sherlock.frame.captureexplorer.GfxrCaptureExplorerModel.Tab.FRAME_DEBUGGER
import com.google.sherlock.frame.captureexplorer.GfxrCaptureExplorerModel.Tab.OLD_DEBUGGER
import com.google.sherlock.frame.captureexplorer.GfxrCaptureExplorerModel.Tab.OLD_DRAW_CALLS
import com.google.sherlock.frame.captureexplorer.GfxrCaptureExplorerModel.Tab.PERFORMANCE
import com.google.sherlock.frame.debugger.FrameDebuggerTab
import com.google.sherlock.frame.debugger.OldDebuggerTab
import com.google.sherlock.frame.performance.DrawCallsTab
import com.google.sherlock.frame.performance.PerformanceTab
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.SimpleTabContent
import org.jetbrains.jewel.ui.component.TabData
import org.jetbrains.jewel.ui.component.TabStrip
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.theme.defaultTabStyle

@Composable
fun GfxrCaptureExplorer(model: GfxrCaptureExplorerModel) {
  val selectedTab by model.selectedTab.collectAsState()
  val frameDebuggerTabModel by model.frameDebuggerTabModel.collectAsState()
  val oldDebuggerTabModel by model.oldDebuggerTabModel.collectAsState()
  val oldDrawCallsTabModel by model.oldDrawCallsTabModel.collectAsState()
  Column {
    // With only one tab the strip is left out, so the selection can then change only through the
    // model itself.
    if (model.tabs.size > 1) {
      TabStrip(tabs = model.tabs.map { tab -> tabData(selectedTab, model, tab) }, style = JewelTheme.defaultTabStyle)
    }

    Box(modifier = Modifier.fillMaxSize()) {
      // Unlike the other panes, the performance pane is composed without checking model.tabs, so
      // it exists even when PERFORMANCE is not listed.
      Box(modifier = Modifier.tabVisibility(selectedTab == PERFORMANCE)) {
        PerformanceTab(model = model.performanceTabModel, visibility = selectedTab == PERFORMANCE)
      }

      if (model.tabs.contains(FRAME_DEBUGGER)) {
        Box(modifier = Modifier.tabVisibility(selectedTab == FRAME_DEBUGGER)) {
          // The content lambda gets the loaded model as it; a failed load shows the text built by
          // captureLoadFailureMessage instead.
          LoadableContent(loadable = frameDebuggerTabModel, failureMessageFactory = ::captureLoadFailureMessage) {
            FrameDebuggerTab(model = it, visibility = selectedTab == FRAME_DEBUGGER)
          }
        }
      }
      if (model.tabs.contains(OLD_DEBUGGER)) {
        Box(modifier = Modifier.tabVisibility(selectedTab == OLD_DEBUGGER)) {
          LoadableContent(loadable = oldDebuggerTabModel, failureMessageFactory = ::captureLoadFailureMessage) {
            OldDebuggerTab(model = it, visibility = selectedTab == OLD_DEBUGGER)
          }
        }
      }
      if (model.tabs.contains(OLD_DRAW_CALLS)) {
        Box(modifier = Modifier.tabVisibility(selectedTab == OLD_DRAW_CALLS)) {
          LoadableContent(loadable = oldDrawCallsTabModel, failureMessageFactory = ::captureLoadFailureMessage, content = { DrawCallsTab(it) })
        }
      }
    }
  }
}

/**
 * A null exception message falls back to "Unknown error". For example, a message "bad file" yields
 * the heading, a blank line, then "bad file".
 */
private fun captureLoadFailureMessage(e: Exception) = "Failed to load capture:\n\n${e.message ?: "Unknown error"}"

/**
 * Selection is decided by equality with selectedTab, so one entry is highlighted only when
 * selectedTab is one of model.tabs. Tabs cannot be closed, and a click only asks the model to
 * select the tab.
 */
private fun tabData(selectedTab: GfxrCaptureExplorerModel.Tab, model: GfxrCaptureExplorerModel, tab: GfxrCaptureExplorerModel.Tab) =
  TabData.Default(
    selected = selectedTab == tab,
    content = { tabState -> SimpleTabContent(tabState) { Text(tab.displayName) } },
    closable = false,
    onClick = { model.selectTab(tab) },
  )
