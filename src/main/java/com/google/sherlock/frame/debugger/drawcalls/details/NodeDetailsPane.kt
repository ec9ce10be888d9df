/*
 * Renders the details pane from the model's state flow, choosing one view per state. No selection,
 * loading, no details and error each show a centered message. A draw call shows a panel built from
 * its draw state and the model's handle formatter.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.jetbrains.jewel.ui.component.Text

@Composable
fun NodeDetailsPane(model: NodeDetailsModel) {
  // Each state the model emits recomposes the pane, so it switches view with no extra wiring.
  when (val details = model.state.collectAsState().value) {
    NodeDetailsModel.NodeDetailsState.NoSelection -> PanelContent {
      Text("No selection")
    }

    NodeDetailsModel.NodeDetailsState.Loading -> PanelContent {
      Text("Loading details...")
    }

    is NodeDetailsModel.NodeDetailsState.DrawCall -> DrawCallDetailsPanel(
      details.drawState,
      model.handleFormatter(),
    )

    NodeDetailsModel.NodeDetailsState.NoDetails -> PanelContent {
      Text("No details")
    }

    NodeDetailsModel.NodeDetailsState.Error -> PanelContent {
      Text("Error loading details.")
    }
  }
}

@Composable
private fun PanelContent(content: @Composable () -> Unit) {
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { content() }
}
