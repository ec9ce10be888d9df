/*
 * Shows a frame debugger view with a draw-calls panel and, if the model lists it, a render-passes
 * panel. The current tab comes from the model's selectedTab flow, and clicking a tab calls
 * selectTab, which updates that flow. Both panels stay composed, each wrapped by tabVisibility
 * with its own selected flag.
 */
package com.google.sherlock.frame.debugger

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.google.sherlock.common.composables.tabVisibility
import com.google.sherlock.frame.debugger.FrameDebuggerTabModel.Tab
import com.google.sherlock.frame.debugger.drawcalls.DrawCallsTab
import com.google.sherlock.frame.debugger.renderpasses.RenderPassesTab
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.TabData
import org.jetbrains.jewel.ui.component.TabStrip
import org.jetbrains.jewel.ui.component.SimpleTabContent
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.theme.defaultTabStyle

@Composable
fun FrameDebuggerTab(
    model: FrameDebuggerTabModel,
    visibility: Boolean = true,
) {
    // collectAsState recomposes this function whenever the model emits a new selection.
    val selectedTab by model.selectedTab.collectAsState()
    Column {
        // With one tab or none, no strip is drawn, but the panels below still are.
        if (model.tabs.size > 1) {
            TabStrip(
                tabs =
                    model.tabs.map { tab ->
                        TabData.Default(
                            selected = selectedTab == tab,
                            content = { tabState ->
                                SimpleTabContent(state = tabState, label = { Text(tab.displayName) })
                            },
                            closable = false,
                            onClick = { model.selectTab(tab) },
                        )
                    },
                style = JewelTheme.defaultTabStyle,
            )
        }
        Box(modifier = Modifier.fillMaxSize()) {
            // The draw-calls panel is composed even when Tab.DRAW_CALLS is absent from model.tabs.
            val drawCallsSelected = selectedTab == Tab.DRAW_CALLS
            Box(
                modifier = Modifier.tabVisibility(drawCallsSelected)
            ) {
                // Combining the flags means the panel counts as visible only when the whole view
                // and its own tab both are.
                DrawCallsTab(model.drawCallsTabModel, visibility && drawCallsSelected)
            }
            // The render-passes panel is composed only when the model lists that tab.
            if (model.tabs.contains(Tab.RENDER_PASSES)) {
                val renderPassesSelected = selectedTab == Tab.RENDER_PASSES
                Box(
                    modifier = Modifier.tabVisibility(renderPassesSelected)
                ) {
                    RenderPassesTab(model.renderPassesTabModel, visibility && renderPassesSelected)
                }
            }
        }
    }
}
