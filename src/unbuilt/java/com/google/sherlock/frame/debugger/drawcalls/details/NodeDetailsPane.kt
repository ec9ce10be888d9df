/*
 * Shows details for the selected node by collecting the model's state and mapping each state to a
 * view: a centered message for status states, or the draw-call panel.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.jetbrains.jewel.ui.component.Text

@Composable
fun NodeDetailsPane(model: NodeDetailsModel) {
  val state by model.state.collectAsState()
  // Copying the delegated state into a local val allows the smart cast that exposes drawState.
  when (val value = state) {
    NodeDetailsModel.NodeDetailsState.NoSelection -> PanelContent {
      Text("No selection")
    }
    NodeDetailsModel.NodeDetailsState.Loading -> PanelContent {
      Text("Loading details...")
    }
    is NodeDetailsModel.NodeDetailsState.DrawCall -> DrawCallDetailsPanel(value.drawState)
    NodeDetailsModel.NodeDetailsState.NoDetails -> PanelContent {
      Text("No details")
    }
    NodeDetailsModel.NodeDetailsState.Error -> PanelContent {
      Text("Error loading details.")
    }
  }
}

/**
 * Fills the pane and centers its content for the status messages.
 */
@Composable
private fun PanelContent(content: @Composable () -> Unit) {
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { content() }
}
